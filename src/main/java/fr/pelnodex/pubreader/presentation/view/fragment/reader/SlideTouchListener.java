package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.MotionEvent;
import android.view.View;

/**
 * Listener to address relevant events out of the fragment's view.
 */
final class SlideTouchListener implements View.OnTouchListener {
    /**
     * Owner fragment, which has created this listener.
     */
    final ReaderFragment fragment;

    SlideTouchListener(final ReaderFragment fragment) {
	    this.fragment = fragment;
    }
    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        // The web view's own touch handling runs only for events the detector does not consume.
        return fragment.gestureDetector.onTouchEvent(event);
    }
}
