package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener
  implements View.OnTouchListener
{
  final ArticleFragment fragment;
  
  GestureTouchListener(ArticleFragment fragment)
  {
    this.fragment = fragment;
  }
  
  /**
   * Passes each touch to the fragment's gesture detector. The event counts as consumed only when
   * the detector handles it.
   */
  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
    return fragment.gestureDetector.onTouchEvent(paramMotionEvent);
  }
}
