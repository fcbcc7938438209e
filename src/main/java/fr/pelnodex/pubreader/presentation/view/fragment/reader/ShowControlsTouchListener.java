/*
 * On each finger-down, cancels the fragment's pending hideControlsRunnable, then either fades the
 * zoom controls in or re-posts the hide for two seconds later; returning false lets the touch
 * still reach other handlers.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

final class ShowControlsTouchListener
  implements View.OnTouchListener
{
  final ArticleFragment fragment;
  
  ShowControlsTouchListener(ArticleFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
    if (paramMotionEvent.getAction() == 0) {
      this.fragment.handler.removeCallbacks(fragment.hideControlsRunnable);
      LinearLayout localLinearLayout = this.fragment.zoomControls;
      // Fade in only when not zoomed and the controls exist but are INVISIBLE; this branch posts
      // no new hide.
      if ((!this.fragment.isZoom) && (localLinearLayout != null) && (localLinearLayout.getVisibility() == 4)) {
        fragment.zoomControls.animate()
                .alpha(1.0F)
                .setListener(new ControlsFadeListener(fragment));
      } else {
        fragment.handler.postDelayed(fragment.hideControlsRunnable, 2000L);
      }
    }
    return false;
  }
}
