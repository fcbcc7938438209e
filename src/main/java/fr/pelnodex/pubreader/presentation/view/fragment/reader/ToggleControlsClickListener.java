/*
 * On click, shrinks the article font and restarts the fragment's two-second hide-controls timer.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

final class ToggleControlsClickListener implements View.OnClickListener {
    final ArticleFragment fragment;

    ToggleControlsClickListener(ArticleFragment articleFragment) {
        this.fragment = articleFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.decreaseFontSize();
        // Clearing the queued hide before reposting it means each tap pushes the hiding to two
        // seconds after the latest tap.
        this.fragment.handler.removeCallbacks(this.fragment.hideControlsRunnable);
        this.fragment.handler.postDelayed(this.fragment.hideControlsRunnable, 2000);
    }
}
