package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Listener forwarding the touch events of the audio fragment's view to a gesture detector.
 */
final class AudioTouchListener implements View.OnTouchListener {
    /**
     * Detector receiving the touch events.
     */
    final GestureDetector detector;
    /**
     * Owner fragment, which has created this listener.
     */
    final AudioReaderFragment fragment;

    AudioTouchListener(final AudioReaderFragment fragment, final GestureDetector detector) {
	    this.fragment = fragment;
	    this.detector = detector;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        // Returns the detector's result. Because the gesture listener's onDown returns true, the
        // down event is consumed, so the rest of the gesture keeps reaching this view.
        return detector.onTouchEvent(event);
    }
}
