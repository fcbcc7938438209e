/*
 * On click, enlarges the article font and restarts the two-second timer that hides the controls.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

final class RefreshControlsClickListener implements View.OnClickListener {
    final ArticleFragment fragment;

    RefreshControlsClickListener(ArticleFragment articleFragment) {
        this.fragment = articleFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.increaseFontSize();
        // Removing the pending hide first keeps a single timer, so taps at 0 s and 1.5 s hide the
        // controls at 3.5 s.
        this.fragment.handler.removeCallbacks(this.fragment.hideControlsRunnable);
        this.fragment.handler.postDelayed(this.fragment.hideControlsRunnable, 2000);
    }
}
