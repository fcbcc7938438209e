/*
 * Gesture callbacks for the EPUB reader web view. A horizontal fling with one finger becomes a
 * previous or next page call on the fragment. A long press opens a text selection action mode at
 * the touch point. Both paths read the fragment's isPaused state. The long press also checks
 * isLoading and pagination, and stores the mode it starts back into the fragment's actionMode.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;

import fr.pelnodex.pubreader.presentation.view.component.webview.EpubWebView;

/**
 * Turns horizontal flings on the reader web view into page turns. Vertical flings return false and
 * are left to the web view.
 */
final class EpubReaderGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Owner fragment, read for its pause, loading and pagination state and called to turn pages.
     */
    final EpubReaderFragment fragment;
    /**
     * The view whose zoom state gates page turns, and on which the action mode is started.
     */
    final EpubWebView webView;

    EpubReaderGestureListener(EpubReaderFragment fragment, EpubWebView webView) {
        super();
        this.fragment = fragment;
        this.webView = webView;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false does not stop the detector, which still reports the fling and long
        // press.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling with more than one pointer, or any fling while the fragment is paused, skips
        // every check and gets the default result.
        if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1 && !this.fragment.isPaused) {
            // A fling counts when it travels more than 120 px at over 200 px/s. For example, a 150
            // px leftward swipe at 300 px/s calls firePrevious.
            if (e1.getX() - e2.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                // While zoomed in, the swipe is consumed without turning the page.
                if (!this.webView.canZoomOut()) {
                    this.fragment.firePrevious();
                }
                return true;
            } else if (e2.getX() - e1.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                if (!this.webView.canZoomOut()) {
                    this.fragment.fireNext();
                }
                return true;
            } else if (e1.getY() - e2.getY() > 120.0f && Math.abs(velocityY) > 200.0f) {
                return false;
            } else if (e2.getY() - e1.getY() > 120.0f && Math.abs(velocityY) > 200.0f) {
                return false;
            }
        }
        // Flings that are too short or too slow on both axes also end here.
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Selection starts only when not loading, when navigation has entries, and when not
        // paused.
        if (!this.fragment.isLoading) {
            if (this.fragment.pagination != null && !this.fragment.pagination.getEntries().isEmpty() && !this.fragment.isPaused) {
                // The callback is given the web view and the press point, truncated to whole
                // pixels, before the action mode is started with it.
                this.fragment.actionModeCallback.setWebViewPosition(this.webView, (int) e.getX(), (int) e.getY());
                // The started mode is kept in the fragment's actionMode field.
                this.fragment.actionMode = this.webView.startActionMode(this.fragment.actionModeCallback);
            }
        }
    }
}
