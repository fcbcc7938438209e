/*
 * Passes each touch event into the fragment's gestureDetector and reports the event consumed only
 * when the detector returns true.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.MotionEvent;
import android.view.View;

final class GestureTouchForwardListener
  implements View.OnTouchListener
{
  final ArticleFragment fragment;
  
  GestureTouchForwardListener(ArticleFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
    return fragment.gestureDetector.onTouchEvent(paramMotionEvent);
  }
}
