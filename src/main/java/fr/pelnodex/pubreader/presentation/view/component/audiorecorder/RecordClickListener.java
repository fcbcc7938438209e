/*
 * Toggles recording on click. It stops the recorder if it is recording, or starts it if it is only
 * prepared, and otherwise leaves it alone. Then it refreshes the button and timer. Clicks do
 * nothing until a controller is set.
 */
package fr.pelnodex.pubreader.presentation.view.component.audiorecorder;

import android.view.View;

final class RecordClickListener implements View.OnClickListener {

	final AudioRecorderView view;

	RecordClickListener(AudioRecorderView audioRecorderView) {
		view = audioRecorderView;
	}

	@Override
	public final void onClick(View v) {
		AudioRecorder audioRecorder = view.controller;

		if (audioRecorder != null) {
			// Toggle the recorder state
			if (audioRecorder.isPlaying()) {
				view.controller.stop();
			} else if (audioRecorder.isPrepared()) {
				view.controller.start();
			}
			view.refresh(); // update the controls UI state
		}
	}
}
