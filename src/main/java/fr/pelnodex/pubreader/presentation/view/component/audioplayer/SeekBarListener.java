/*
 * Connects AudioPlayerView's seek bar to its player: a drag sets userSeeking and removes pending
 * ticks, each user move seeks at once, and release redraws and restarts the tick loop.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final AudioPlayerView view;

    SeekBarListener(AudioPlayerView view) {
        this.view = view;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
        view.userSeeking = true;

        // update UI
        view.refresh();

        view.progressHandler.removeMessages(1);
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (!fromuser) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            return;
        }

        if (view.player != null) {
            long duration = view.player.getDuration();
            // Progress is in thousandths, computed in long: 250 on a 120000 ms track gives 120000
            // * 250 / 1000 = 30000 ms.
            long newposition = (duration * progress) / 1000L;
            view.player.seekTo((int) newposition);
            if (view.timeView != null) {
                // The label is written here because updateProgress leaves it untouched while
                // userSeeking is true.
                view.timeView.setText(view.formatTime((int) newposition) + " / " + view.formatTime((int) duration));
            }
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        view.userSeeking = false;
        view.updateProgress();

        // update UI
        view.updatePlayButton();

        view.progressHandler.sendEmptyMessage(1);
    }
}
