/*
 * Wraps one MediaRecorder that records the microphone to an MPEG-4 file encoded as HE-AAC, and
 * keeps its own prepared and recording flags. Each state change and each rejected call goes to all
 * registered listeners through a single dispatcher. Calls go in the order setOutputFile, prepare,
 * start, stop. A start before a successful prepare, or a stop unless the recorder is both prepared
 * and recording, reports an error instead of acting. A start also schedules an automatic stop
 * after maxDuration.
 */
package fr.pelnodex.pubreader.presentation.view.component.audiorecorder;

import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioRecorder {

	static final String TAG = "a";

	private String outputFile;

	private MediaRecorder recorder;
	private boolean prepared;
	private boolean playing;

	// The recording time is limited
	private long maxDuration = 300000; // = 5min, in millis
	/**
	 * At start this handler receives message 1, delayed by maxDuration, and its handling calls
	 * stop(). An earlier stop removes the pending message.
	 */
	private Handler timeoutHandler = new TimeoutHandler(this);

	List<Listener> listeners = new ArrayList<>();
	/**
	 * Lets the recorder raise each event with one call, whatever the number of listeners.
	 */
	private Listener listenerDispatcher = new RecorderListenerDispatcher(this);

	public interface Listener {
		void onStart();

		void onStop();

		void onPrepared();

		void onError(String message);
	}

	public AudioRecorder() {
		if (recorder == null) {
			recorder = new MediaRecorder();
		}
		// At this point listeners is still empty, so the onStop raised by reset reaches nobody.
		reset();
	}

	public final void addListener(Listener listener) {
		listeners.add(listener);
	}

	public final void reset() {
		playing = false;
		prepared = false;

		listenerDispatcher.onStop();

		recorder.reset();
	}

	public final void release() {
		playing = false;
		prepared = false;

		listenerDispatcher.onStop();

		recorder.release();
	}

	public final void setOutputFile(String path) {
		File dir = new File(path).getParentFile();
		// The parent directories are created before the recording check, so they exist even when
		// the path is rejected.
		dir.mkdirs();

		if (!isPlaying()) {
			outputFile = path;
		} else {
			listenerDispatcher.onError("Can't set the output file while recording.");
		}
	}

	public final String getOutputFile() {
		return outputFile;
	}

	public final void prepare() {
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);

		// Audio params
		recorder.setAudioSamplingRate(44100);
		// Sampling rate is 44.1 kHz and bit rate is 24 kbps. The MediaRecorder requires source,
		// then format, then encoder to be set before prepare().
		recorder.setAudioEncodingBitRate(24000);

		// Set the output filename
		recorder.setOutputFile(outputFile);

		try {
			recorder.prepare();
			prepared = true;

			listenerDispatcher.onPrepared();

		} catch (IOException e) {
			e.getMessage();
			listenerDispatcher.onError(e.getMessage());
			prepared = false;
		}
	}

	public final void start() {
		if (isPrepared()) {
			recorder.start();
			playing = true;
			timeoutHandler.sendEmptyMessageDelayed(1, maxDuration);

			listenerDispatcher.onStart();
		} else {
			listenerDispatcher.onError("Could not start the recorder if it is not prepared.");
		}
	}

	public final void stop() {
		if (isPrepared() && isPlaying()) {
			recorder.stop();
			playing = false;
			// Prepared is cleared because the MediaRecorder must be configured and prepared again
			// before the next start.
			prepared = false;
			// Remove any stop timer messages
			timeoutHandler.removeMessages(1);

			listenerDispatcher.onStop();
		} else {
			listenerDispatcher.onError("Could not start the recorder if it is not prepared or started.");
		}
	}

	public final boolean isPlaying() {
		return playing;
	}

	public final boolean isPrepared() {
		return prepared;
	}

}
