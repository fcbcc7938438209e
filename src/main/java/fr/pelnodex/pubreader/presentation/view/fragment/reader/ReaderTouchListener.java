/*
 * Feeds each touch on a view to the article fragment's gesture detector.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.MotionEvent;
import android.view.View;

final class ReaderTouchListener implements View.OnTouchListener {
    final ArticleFragment fragment;

    ReaderTouchListener(ArticleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        fragment.gestureDetector.onTouchEvent(event);
        // Returning false leaves the event unconsumed, so the view still handles it.
        return false;
    }
}
