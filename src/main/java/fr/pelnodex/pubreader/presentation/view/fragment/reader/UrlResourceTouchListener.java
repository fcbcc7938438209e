/*
 * Sends every touch on its view to the gesture detector given at construction.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class UrlResourceTouchListener implements View.OnTouchListener {
    private final GestureDetector detector;
    private final UrlResourceFragment fragment;

    UrlResourceTouchListener(UrlResourceFragment fragment, GestureDetector detector) {
        this.fragment = fragment;
        // The detector has to see the whole gesture, from down through up, to recognise a fling,
        // and this listener passes each event on in order.
        this.detector = detector;
    }

    /**
     * Every event goes to the detector; its result decides whether the view consumes the touch.
     */
    @Override public boolean onTouch(View view, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
