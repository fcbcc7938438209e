/*
 * Maps horizontal single-finger flings on the pre-Lollipop fallback screen to page changes on
 * PdfResourceFragment. It uses the same thresholds as PdfFlingListener, more than 120 px and 200
 * px/s on the axis, but has no zoom check. Vertical flings return false.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ResourceFlingListener extends GestureDetector.SimpleOnGestureListener
{
    
final PdfResourceFragment fragment;

     ResourceFlingListener(PdfResourceFragment pdfResourceFragment)
    {
        fragment = pdfResourceFragment;
    }

    @Override
    public final boolean onDown(MotionEvent event)
    {
        // Claiming the down event matters: if no handler claims it, the frame stops receiving the
        // rest of the gesture, and no fling would be detected.
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY)
    {
        if (start.getPointerCount() == 1 && end.getPointerCount() == 1) {
            if (start.getX() - end.getX() > 120F && (double)Math.abs(velocityX) > 200D)
                {
                    String tag = PdfResourceFragment.TAG5;
                    // The leftward case calls firePrevious; the next branch is its rightward
                    // mirror and calls fireNext.
                    fragment.firePrevious();
                    return true;
                } else 
            if (end.getX() - start.getX() > 120F && (double)Math.abs(velocityX) > 200D)
                 {
                    String tag = PdfResourceFragment.TAG5;
                    fragment.fireNext();
                    return true;
                } else 
            if (start.getY() - end.getY() > 120F && (double)Math.abs(velocityY) > 200D)
                 {
                    String tag = PdfResourceFragment.TAG5;
                    return false;
                } else 
            if (end.getY() - start.getY() > 120F && (double)Math.abs(velocityY) > 200D)
                 {
                    String tag = PdfResourceFragment.TAG5;
                    return false;
                } else {
                    return super.onFling(start, end, velocityX, velocityY);
                }
        } else {
        return super.onFling(start, end, velocityX, velocityY);
        }
    }

   
}
