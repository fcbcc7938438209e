/*
 * Feeds every touch event on the view it is attached to into the given GestureDetector, and
 * reports the event as consumed exactly when the detector does.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {
    final HtmlResourceFragment fragment;
    final GestureDetector gestureDetector;

    GestureTouchListener(HtmlResourceFragment fragment, GestureDetector gestureDetector) {
        this.fragment = fragment;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
