/*
 * Forwards each of the four recorder events to every listener in the recorder's list, in the order
 * they were added. The list is read at each event, so listeners added later still receive the
 * events that follow. With no listeners registered, events are simply dropped.
 */
package fr.pelnodex.pubreader.presentation.view.component.audiorecorder;

final class RecorderListenerDispatcher implements AudioRecorder.Listener {

	final AudioRecorder recorder;

	RecorderListenerDispatcher(AudioRecorder audioRecorder) {
		recorder = audioRecorder;
	}

	@Override
	public final void onStart() {
        for (AudioRecorder.Listener listener : recorder.listeners) {
            listener.onStart();
        }
	}

	@Override
	public final void onStop() {
        for (AudioRecorder.Listener listener : recorder.listeners) {
            listener.onStop();
        }
	}

	@Override
	public final void onPrepared() {
        for (AudioRecorder.Listener listener : recorder.listeners) {
            listener.onPrepared();
        }
	}

	@Override
	public final void onError(String errorMsg) {
        for (AudioRecorder.Listener listener : recorder.listeners) {
            listener.onError(errorMsg);
        }
	}

}
