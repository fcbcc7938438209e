/*
 * A compound view with a record/stop button and an elapsed-time label, bound to an AudioRecorder.
 * setController registers a listener on the recorder. Recorder events and button clicks both lead
 * to refresh, which swaps the button image and posts message 1 to a timer handler. While
 * recording, that handler keeps redrawing the time from recordStartTime, which the listener sets
 * when recording starts.
 */
package fr.pelnodex.pubreader.presentation.view.component.audiorecorder;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import java.util.Formatter;
import java.util.Locale;

public class AudioRecorderView extends FrameLayout {

	static final String TAG = AudioRecorderView.class.getSimpleName();

	private View rootView;
	private Context context;

	private ImageButton recordButton;
	/**
	 * This is null until setController runs. The button and timer code read it directly.
	 */
	AudioRecorder controller;

	TextView timeView;
	private StringBuilder timeBuilder;
	private Formatter formatter;

	long recordStartTime = 0;
	Handler updateHandler = new TimerHandler(this);
	private OnClickListener clickListener = new RecordClickListener(this);
	private AudioRecorder.Listener recorderListener = new ViewRecorderListener(this);

	public AudioRecorderView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public AudioRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.rootView = this;
		this.context = context;
		initViews();
	}

	public AudioRecorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.rootView = this;
		this.context = context;
		initViews();
	}

	public void setController(AudioRecorder audioRecorder) {
		controller = audioRecorder;
		controller.addListener(recorderListener);
		refresh();
	}

	private void initViews() {
		// The layout is inflated without a parent and then added as this view's only child.
		View allView = inflate(context, R.layout.audio_recorder, null);
		// Set up the record button
		recordButton = (ImageButton) allView.findViewById(R.id.media_record_pause_button);
		if (recordButton != null) {
			recordButton.setOnClickListener(clickListener);
		}
		timeView = (TextView) allView.findViewById(R.id.media_record_time);
		timeBuilder = new StringBuilder();
		// The formatter appends into timeBuilder, so formatTime has to empty the builder before
		// each use.
		formatter = new Formatter(timeBuilder, Locale.getDefault());
		addView(allView);
	}

	final void refresh() {
		updateButtonImage();
		// Update the timer display too
		updateHandler.sendEmptyMessage(1);
	}

	// Updates the image on the record/stop button
	private void updateButtonImage() {
		// rootView is assigned only in the constructors that take attributes. Without a controller
		// or button the image stays unchanged.
		if ((rootView == null) || (recordButton == null) || (controller == null))
			return;

		if (controller.isPlaying())
			recordButton.setImageResource(R.drawable.book_stop_button);
		else
			recordButton.setImageResource(R.drawable.book_record_button);
	}

	// Convert integer milliseconds to a formatted time string
	final String formatTime(int timeMs) {
		// For example, 3725000 ms is 3725 s, which gives 5 seconds, 2 minutes and 1 hour, shown as
		// "1:02:05". For 125000 ms the hours are 0, so it shows "02:05".
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = totalSeconds / 60 % 60;
		int hours = totalSeconds / 3600;
		timeBuilder.setLength(0); // Reset the builder
		// format returns the formatter itself, and toString gives the builder's contents.
		return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter
		        .format("%02d:%02d", minutes, seconds).toString();

	}

	@Override
	public void setEnabled(final boolean enabled) {
		if (recordButton != null) {
			recordButton.setEnabled(enabled);
		}
		// The button follows the view's enabled state. The recorder listener enables it on prepare
		// and disables it on error.
		super.setEnabled(enabled);
	}

}
