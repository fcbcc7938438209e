/*
 * Turns horizontal single-finger flings on the PDF view into page changes on PdfResourceFragment,
 * unless the view is zoomed. A fling counts when it covers more than 120 px and moves faster than
 * 200 px/s on that axis. Vertical flings are reported as unhandled.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class PdfFlingListener extends android.view.GestureDetector.SimpleOnGestureListener
{
    
final PdfResourceFragment fragment;

     PdfFlingListener(PdfResourceFragment pdfResourceFragment)
    {
        fragment = pdfResourceFragment;
    }

    @Override
    public final boolean onDown(MotionEvent event)
    {
        // Returning false here lets PdfTouchListener report the touch as unhandled, so the pdf
        // view still receives it and can scroll or zoom itself.
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY)
    {
        if (start.getPointerCount() == 1 && end.getPointerCount() == 1)
        {
            // Example: start x 500, end x 300, velocityX -900. The distance 200 is above 120 and
            // |velocity| 900 is above 200, so this leftward fling calls firePrevious.
            if (start.getX() - end.getX() > 120F && Math.abs(velocityX) > 200F)
            {
                String tag = PdfResourceFragment.TAG5;

                if (!fragment.pdfView.isZoomed())
                {
                    fragment.firePrevious();
                }
                // The fling is consumed even when zoomed, so it never reaches super.
                return true;
            }
            if (end.getX() - start.getX() > 120F && Math.abs(velocityX) > 200F)
            {
                String tag = PdfResourceFragment.TAG5;

                if (!fragment.pdfView.isZoomed())
                {
                    fragment.fireNext();
                }
                return true;
            }
            if (start.getY() - end.getY() > 120F && Math.abs(velocityY) > 200F)
            {
                String tag = PdfResourceFragment.TAG5;
                return false;
            }
            if (end.getY() - start.getY() > 120F && Math.abs(velocityY) > 200F)
            {
                String tag = PdfResourceFragment.TAG5;
                return false;
            }
        }
        return super.onFling(start, end, velocityX, velocityY);
    }
}
