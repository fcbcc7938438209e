/*
 * Drives the ArticleFragment's zoom controls around a fade animation. It shows them fully
 * transparent when the animation starts, then schedules their hiding two seconds after it ends.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.animation.Animator;

final class ControlsFadeListener implements Animator.AnimatorListener {
    final ArticleFragment fragment;

    ControlsFadeListener(ArticleFragment articleFragment) {
        this.fragment = articleFragment;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        // Setting alpha to 0 right after making the controls visible keeps them from appearing at
        // full opacity before the animation changes them.
        this.fragment.zoomControls.setVisibility(0);
        this.fragment.zoomControls.setAlpha(0.0f);
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Only a completed animation schedules the hide; a cancelled one posts nothing.
        this.fragment.handler.postDelayed(this.fragment.hideControlsRunnable, 2000);
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }
}
