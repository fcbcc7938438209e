/*
 * Passes every touch on the fallback screen's content frame to the GestureDetector running
 * ResourceFlingListener, and reports its result, which is true for each down event.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class ResourceTouchListener implements android.view.View.OnTouchListener
{
final GestureDetector gestureDetector;
final PdfResourceFragment fragment;

     ResourceTouchListener(PdfResourceFragment pdfResourceFragment, GestureDetector detector)
    {
        super();
        gestureDetector = detector;
        fragment = pdfResourceFragment;
        
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);
    }
}
