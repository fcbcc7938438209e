/*
 * Forwards each touch on the PDF view to a GestureDetector and returns its result; when that is
 * false, the view handles the event itself.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class PdfTouchListener implements android.view.View.OnTouchListener
{

    final PdfResourceFragment fragment;
    final GestureDetector gestureDetector;

     PdfTouchListener(PdfResourceFragment pdfResourceFragment, GestureDetector detector)
    {
        fragment = pdfResourceFragment;
        gestureDetector = detector;

    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        return gestureDetector.onTouchEvent(event);

    }

}
