package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.view.View;

/**
 * Forwards a click to the view's togglePlayback(), which checks for a controller itself.
 */
final class PlayClickListener implements View.OnClickListener {

    final MultiTracksAudioPlayerView owner;

    PlayClickListener(MultiTracksAudioPlayerView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.togglePlayback();
    }
}
