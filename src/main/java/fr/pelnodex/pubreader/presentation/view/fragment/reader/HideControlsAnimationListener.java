/*
 * Animator callbacks for the video reader's controls fade-out. Only the end of the animation does
 * anything: it leaves the fragment's toolbar invisible.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.animation.Animator;
import android.view.View;

/** Implementation of a custom {@link Animator.AnimatorListener} to hide the controls once faded out.*/
final class HideControlsAnimationListener implements Animator.AnimatorListener {
  /**
   * Fragment whose toolbar is hidden when the fade ends.
   */
  final VideoReaderFragment fragment;

  HideControlsAnimationListener(VideoReaderFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onAnimationStart(Animator animator) {
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
    // INVISIBLE is the state showControls fades the toolbar back in from.
    fragment.toolbar.setVisibility(View.INVISIBLE);
  }

  /**
   * A cancelled animator still calls onAnimationEnd after this, so the toolbar is hidden either
   * way.
   */
  @Override
  public final void onAnimationCancel(Animator animator) {
  }

  @Override
  public final void onAnimationRepeat(Animator animator) {
  }
}
