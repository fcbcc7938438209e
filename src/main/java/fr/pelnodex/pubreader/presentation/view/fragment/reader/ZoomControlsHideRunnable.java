/*
 * Runnable that starts the fade-out of an ArticleFragment's zoom controls when run.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

final class ZoomControlsHideRunnable
  implements Runnable
{
  /**
   * Fragment whose zoomControls may be null, in which case run does nothing.
   */
  final ArticleFragment fragment;
  
  ZoomControlsHideRunnable(ArticleFragment fragment)
  {
    this.fragment = fragment;
  }
  
  /**
   * Fades the zoom controls to alpha 0, with ControlsFadeOutListener receiving the animation
   * callbacks. Failures are only printed.
   */
  @Override
  public final void run() {
    try {
      if (this.fragment.zoomControls != null) {
        // No explicit start call is needed, because ViewPropertyAnimator begins the animation on
        // its own.
        this.fragment.zoomControls.animate()
                .alpha(0.0F)
                .setListener(new ControlsFadeOutListener(fragment));
      }
    } catch (Exception localException) {
      localException.printStackTrace();
    }
  }
}
