/*
 * Animator listener for the zoom controls' fade-out on the ArticleFragment; of its four callbacks,
 * only the end callback acts.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.animation.Animator;
import android.view.View;

/**
 * Fade-out listener for the zoom controls: once faded, they become INVISIBLE, the state
 * ShowControlsTouchListener fades them in from.
 */
final class ControlsFadeOutListener implements Animator.AnimatorListener {
    final ArticleFragment fragment;

    ControlsFadeOutListener(ArticleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // INVISIBLE keeps the controls' layout space, unlike GONE, so the surrounding views do not
        // move when the controls hide.
        this.fragment.zoomControls.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }
}
