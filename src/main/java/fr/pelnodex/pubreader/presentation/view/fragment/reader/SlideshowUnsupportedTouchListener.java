/*
 * Routes each touch on the unsupported-slide page's root view into its gesture detector and
 * returns the detector's result, so ACTION_DOWN is consumed because the listener's onDown returns
 * true.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class SlideshowUnsupportedTouchListener implements View.OnTouchListener {
    final SlideshowUnsupportedFragment fragment;
    final GestureDetector detector;

    SlideshowUnsupportedTouchListener(SlideshowUnsupportedFragment fragment, GestureDetector detector) {
        this.fragment = fragment;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return this.detector.onTouchEvent(event);
    }
}
