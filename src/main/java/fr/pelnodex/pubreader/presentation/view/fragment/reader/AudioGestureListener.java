package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Listener that looks for relevant gestures across the screen that are out of the view being rendered
 * by the view for the contents.
 */
final class AudioGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * A fling counts as a swipe when it moves more than 120 px along an axis and its speed on that
     * axis is above 200 px/s. For example, a 150 px horizontal move at 300 px/s qualifies.
     */
    private static final float SWIPE_MIN_DISTANCE = 120.0F;
    private static final float SWIPE_THRESHOLD_VELOCITY = 200.0F;

    /**
     * Fragment owner of the content that is contained within the view.
     */
    final AudioReaderFragment audioFragment;

    AudioGestureListener(final AudioReaderFragment audioFragment) {
        super();
        this.audioFragment = audioFragment;
    }

    @Override
    public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float
    velocityY) {

        // Only single-pointer flings are handled, so multi-finger gestures never navigate.
        // Vertical swipes are recognised but not consumed.
        if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1) {
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // right to left swipe
                audioFragment.firePrevious();
                return true;
            }
            if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // left to right swipe
                audioFragment.fireNext();
                return true;
            }
            if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // bottom to top swipe
                return false;
            }
            if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                // top to bottom swipe
                return false;
            }
        }

        return false;
    }

    @Override
    public final boolean onDown(final MotionEvent e) {
        // Needed for the onFling method to be called
        return true;
    }
}
