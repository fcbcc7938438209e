/*
 * Feeds each touch on the second web view to the fragment's shared gesture detector, then returns
 * false so the web view still handles the event itself.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.MotionEvent;
import android.view.View;

final class SecondWebViewTouchListener implements View.OnTouchListener {
    final EpubReaderFragment fragment;

    SecondWebViewTouchListener(EpubReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.fragment.gestureDetector.onTouchEvent(event);
        return false;
    }
}
