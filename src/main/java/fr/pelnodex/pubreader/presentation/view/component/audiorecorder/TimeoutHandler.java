/*
 * Stops the recorder when message 1, which start schedules at maxDuration, arrives. If stop runs
 * first, it removes that message so this handler never fires.
 */
package fr.pelnodex.pubreader.presentation.view.component.audiorecorder;

import android.os.Handler;
import android.os.Message;

final class TimeoutHandler extends Handler {

	final AudioRecorder recorder;

	TimeoutHandler(AudioRecorder audioRecorder) {
		super();
		recorder = audioRecorder;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			// Stop the recorder
			recorder.stop();
		}
	}
}
