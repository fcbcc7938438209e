/*
 * Turns single-finger horizontal flings over the URL resource fragment into previous or next calls
 * on it. It uses the same 120 px and 200 px/s thresholds as the EPUB and video reader listeners.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class UrlResourceGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * The fragment that receives firePrevious and fireNext.
     */
    private final UrlResourceFragment fragment;

    UrlResourceGestureListener(UrlResourceFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if (e1.getPointerCount() != 1 || e2.getPointerCount() != 1) {
            // Only single-pointer flings are handled
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        // A swipe needs over 120 px of travel and over 200 px/s of speed; x going from 400 to 250
        // at 300 px/s fires previous.
        if ((e1.getX() - e2.getX()) > 120 && Math.abs(velocityX) > 200) {
            // Right To Left
            UrlResourceFragment.TAG.toString();
            // The page turn here is unconditional: unlike the EPUB reader, no pause or zoom state
            // is checked.
            fragment.firePrevious();
            return true;
        } else if ((e2.getX() - e1.getX()) > 120 && Math.abs(velocityX) > 200) {
            // Left To Right
            UrlResourceFragment.TAG.toString();
            // A finger moving right by more than 120 px at over 200 px/s fires next.
            fragment.fireNext();
            return true;
        } else if ((e1.getY() - e2.getY()) > 120 && Math.abs(velocityY) > 200) {
            // Bottom To Top
            UrlResourceFragment.TAG.toString();

            // Vertical swipes are recognised but reported as not handled.
            return false;
        } else if ((e2.getY() - e1.getY()) > 120 && Math.abs(velocityY) > 200) {
            // Top To Bottom
            UrlResourceFragment.TAG.toString();

            return false;
        }

        // Flings under the thresholds on both axes end here with the default result.
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * Returning true from onDown is what lets GestureDetector go on to report the fling.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }
}
