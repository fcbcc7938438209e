package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener set back after the graphical mode: it forwards the events to the fragment's
 * gesture detector without consuming them.
 */
final class ResetTouchListener implements View.OnTouchListener {
    /**
     * Owner fragment, which has created this listener.
     */
    final ReaderFragment fragment;

    ResetTouchListener(final ReaderFragment fragment) {
	    this.fragment = fragment;
    }
    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        fragment.gestureDetector.onTouchEvent(event);
        // Returning false lets the web view's own touch handling run after the detector has seen
        // the event.
        return false;
    }
}
