/*
 * Opens the view's track selector on click, but only once the view has a controller; earlier
 * clicks are ignored.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {

    final MultiTracksAudioPlayerView owner;

    ToggleClickListener(MultiTracksAudioPlayerView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.controller != null) {
            owner.showTrackSelector();
        }
    }
}
