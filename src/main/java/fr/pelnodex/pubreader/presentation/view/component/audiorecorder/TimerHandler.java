/*
 * Redraws the elapsed recording time when it receives message 1, and reposts that message to
 * itself while recording. Until the recorder is prepared, messages are ignored. When not
 * recording, the label is reset to zero.
 */
package fr.pelnodex.pubreader.presentation.view.component.audiorecorder;

import android.os.Handler;
import android.os.Message;

final class TimerHandler extends Handler {

	final AudioRecorderView view;

	TimerHandler(AudioRecorderView audioRecorderView) {
		super();
		view = audioRecorderView;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what != 1 || !view.controller.isPrepared()) {
			return;
		}

		int pos = 0;
		if (view.controller.isPlaying()) {
			// Calculate the number of milliseconds since the recording was started
			pos = (int) (System.currentTimeMillis() - view.recordStartTime);
			if (view.timeView != null) {
				// Update the time display
				view.timeView.setText(view.formatTime(pos));
			}
		} else {
			view.timeView.setText(view.formatTime(0));
		}
		if (view.controller.isPlaying()) {
			// Update every 200 milliseconds
			sendMessageDelayed(obtainMessage(1), 200 - (pos % 200));
		}
	}
}
