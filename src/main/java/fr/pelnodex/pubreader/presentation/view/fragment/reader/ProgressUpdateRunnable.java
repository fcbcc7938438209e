/*
 * Drives the video progress display. Each run copies the VideoView's position and duration into
 * the seek bar, writes the formatted time, and reposts itself on hideHandler 100 ms later, so it
 * repeats until removeCallbacks cancels it. An exception is printed and skips the repost, which
 * ends the loop.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import fr.pelnodex.pubreader.storage.ContentLoader;

final class ProgressUpdateRunnable implements Runnable {
    private final VideoReaderFragment fragment;

    ProgressUpdateRunnable(VideoReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {

        try {

            fragment.seekBar.setProgress(fragment.videoView.getCurrentPosition());
            fragment.seekBar.setMax(fragment.videoView.getDuration());
            fragment.timeText.setText(ContentLoader.formatProgress(fragment.videoView));


            fragment.hideHandler.postDelayed(this, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
