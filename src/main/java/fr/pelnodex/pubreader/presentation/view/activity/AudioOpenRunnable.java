/*
 * Holds the arguments of one audio request and passes them to ReaderActivity.showAudioPlayer when
 * run.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import java.util.List;

/**
 * Shows the audio player on the UI thread.
 */
final class AudioOpenRunnable implements Runnable {

    final ReaderActivity activity;
    final String key;
    final boolean autoplay;
    /**
     * The list is held by reference, not copied, so changes made to it before run show in the
     * player's arguments.
     */
    final List<String> options;
    final String title;

    AudioOpenRunnable(ReaderActivity activity, String key, boolean autoplay, List<String> options, String title) {
        this.activity = activity;
        this.key = key;
        this.autoplay = autoplay;
        this.options = options;
        this.title = title;
    }

    @Override
    public final void run() {
        ReaderActivity.showAudioPlayer(activity, key, autoplay, options, title);
    }
}
