/*
 * Passes each touch on the web view to the fragment's gesture detector and returns false, so the
 * web view's own scrolling and taps still run.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.MotionEvent;
import android.view.View;

final class WebViewTouchListener implements View.OnTouchListener {
    final EpubReaderFragment fragment;

    WebViewTouchListener(EpubReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.fragment.gestureDetector.onTouchEvent(event);
        return false;
    }
}
