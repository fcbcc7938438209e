/*
 * Forwards each click on the play/pause button to AudioPlayerView.togglePlayback, which pauses,
 * resumes or ignores it by player state.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {

    final AudioPlayerView view;

    PlayPauseClickListener(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        view.togglePlayback();
    }

}
