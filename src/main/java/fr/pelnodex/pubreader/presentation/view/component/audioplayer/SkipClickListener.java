/*
 * Closes the player view on each click of the view it is attached to, without checking playback
 * state or the controller.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.view.View;

/**
 * Forwards a click to the view's close action.
 */
final class SkipClickListener implements View.OnClickListener {

    final MultiTracksAudioPlayerView owner;

    SkipClickListener(final MultiTracksAudioPlayerView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.close();
    }
}
