/*
 * Connects the seek bar to the view's controller and the progress loop. Touching the bar sets the
 * user-seeking flag and cancels pending progress messages so the loop cannot move the thumb under
 * the finger. Each user move seeks at once. Releasing the bar clears the flag, redraws, and
 * restarts the loop.
 */
package fr.pelnodex.pubreader.presentation.view.component.audioplayer;

import android.widget.SeekBar;

final class MultiTrackSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final MultiTracksAudioPlayerView owner;

    MultiTrackSeekBarListener(final MultiTracksAudioPlayerView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        owner.userSeeking = true;
        owner.refresh();
        owner.progressHandler.removeMessages(1);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, so progress set by the refresh loop itself does not cause a seek.
        if (!fromUser) return;
        if (owner.controller != null) {
            long duration = owner.controller.getDuration();
            // Progress is taken as thousandths of the duration, and the product is computed in
            // long: a 240000 ms duration at progress 250 gives 60000 ms.
            long newposition = (duration * progress) / 1000L;
            owner.controller.seekTo((int) newposition);
            if (owner.timeView != null) {
                owner.timeView.setText(owner.formatTime((int) newposition)
                        + " / " + owner.formatTime((int) duration));
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        owner.userSeeking = false;
        owner.updateProgress();
        owner.updatePlayButton();
        owner.progressHandler.sendEmptyMessage(1);
    }
}
