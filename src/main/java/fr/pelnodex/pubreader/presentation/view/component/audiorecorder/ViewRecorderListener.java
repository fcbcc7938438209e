package fr.pelnodex.pubreader.presentation.view.component.audiorecorder;

/**
 * Keeps the view in step with recorder events: button image, timer and enabled state.
 */
final class ViewRecorderListener implements AudioRecorder.Listener {

	final AudioRecorderView view;

	ViewRecorderListener(AudioRecorderView componentView) {
		view = componentView;
	}

	@Override
	public final void onStart() {
		// Set the record/stop image
		view.refresh();

		// Remember when recording started
		view.recordStartTime = System.currentTimeMillis();

		view.updateHandler.sendEmptyMessage(1);

	}

	@Override
	public final void onStop() {
		// Update the record/stop image
		view.refresh();
		// Remove any update timer message
		view.updateHandler.removeMessages(1);
	}

	@Override
	public final void onPrepared() {
		view.setEnabled(true);
		// -1 marks that no recording has started since prepare.
		view.recordStartTime = -1;
	}

	@Override
	public final void onError(String errorMsg) {
		view.setEnabled(false);
		// Stops the timer so no further ticks read the recorder.
		view.updateHandler.removeMessages(1);

	};

}
