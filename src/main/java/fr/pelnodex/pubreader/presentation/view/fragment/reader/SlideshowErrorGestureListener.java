/*
 * Turns horizontal swipes on the error page into slideshow moves and ignores vertical ones.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SlideshowErrorGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SlideshowErrorFragment fragment;

    SlideshowErrorGestureListener(SlideshowErrorFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Returning true makes the touch listener consume ACTION_DOWN, so the view keeps receiving the
     * rest of the gesture and onFling can fire.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
        // Only single-finger flings count. A move of more than 120 px left at over 200 px/s, such
        // as x 400 to 250 at -900 px/s, calls firePrevious, and the mirror case calls fireNext.
        // Vertical flings return false without moving.
        if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1) {
            if (e1.getX() - e2.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                this.fragment.firePrevious();
                return true;
            } else if (e2.getX() - e1.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                this.fragment.fireNext();
                return true;
            } else if (e1.getY() - e2.getY() > 120.0f && Math.abs(velocityY) > 200.0f) {
                return false;
            } else if (e2.getY() - e1.getY() > 120.0f && Math.abs(velocityY) > 200.0f) {
                return false;
            }
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
