package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Listener that looks for relevant gestures across the screen that are out of the view being rendered
 * by the view for the contents.
 */
final class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * A fling counts as a swipe when it moves more than 120 px along an axis at more than 200 px/s
     * on that axis. For example, a 150 px move at 300 px/s qualifies.
     */
    private static final float SWIPE_MIN_DISTANCE = 120.0F;
    private static final float SWIPE_THRESHOLD_VELOCITY = 200.0F;

    /**
     * Fragment owner of the content that is contained within the view.
     */
    final ReaderFragment fragment;

    ReaderGestureListener(final ReaderFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float
    velocityY) {

        // Horizontal swipes navigate only when the web view cannot zoom out any further. While it
        // is zoomed in, the swipe is still consumed but does not navigate. Only single-pointer
        // flings count.
        if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1) {
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // right to left swipe
                    if (!fragment.webView.canZoomOut()) {
                        fragment.firePrevious();
                    }
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // left to right swipe
                    if (!fragment.webView.canZoomOut()) {
                        fragment.fireNext();
                    }
                    return true;
                }
                if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    // bottom to top swipe
                    return false;
                } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    // top to bottom swipe
                    return false;
                }
        }
        // Flings matching no swipe fall back to the default handling, which returns false.
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public final boolean onDown(final MotionEvent e) {
        // Needed for the onFling method to be called
        return true;
    }
}
