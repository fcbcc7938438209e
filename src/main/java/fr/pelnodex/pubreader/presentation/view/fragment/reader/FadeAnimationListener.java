/*
 * Drives the video toolbar's fade-in. The toolbar is made visible at alpha zero when the animation
 * starts, and once the animation ends a hide is scheduled on the fragment's handler.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.animation.Animator;
import android.view.View;

/** Implementation of a custom {@link Animator.AnimatorListener} to manage the controls fading animation.*/
final class FadeAnimationListener implements Animator.AnimatorListener {
  final VideoReaderFragment fragment;

  FadeAnimationListener(VideoReaderFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onAnimationStart(Animator animator) {
    fragment.toolbar.setVisibility(View.VISIBLE);
    fragment.toolbar.setAlpha(0f);
  }

  @Override
  public final void onAnimationEnd(Animator animator) {
    // After 3000 ms the fragment's hideControlsRunnable runs, unless it is removed from the
    // handler first.
    fragment.handler.postDelayed(fragment.hideControlsRunnable, 3000L);
  }

  @Override
  public final void onAnimationCancel(Animator animator) {
  }

  @Override
  public final void onAnimationRepeat(Animator animator) {
  }
}
