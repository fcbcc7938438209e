package fr.pelnodex.pubreader.presentation.view.activity;

import fr.pelnodex.pubreader.presentation.view.component.audioplayer.MultiTracksAudioPlayerView;

/**
 * Closes the reader's audio player when the player view is closed.
 */
final class AudioPlayerListener implements MultiTracksAudioPlayerView.CloseListener {

    final ReaderActivity activity;

    AudioPlayerListener(ReaderActivity activity) {
        this.activity = activity;
    }

    /**
     * Closing the player view from its own close control also closes the reader's audio player.
     */
    @Override
    public final void onClose() {
        activity.cleanupReader();
    }
}
