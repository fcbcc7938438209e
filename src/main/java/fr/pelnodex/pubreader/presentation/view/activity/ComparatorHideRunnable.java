/*
 * Hides the given fragment's content layout when run, so it can be posted to run later on the UI
 * thread; GONE also frees the space the layout took.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.view.View;

import fr.pelnodex.pubreader.presentation.view.fragment.NavigableFragment;

final class ComparatorHideRunnable implements Runnable {
    final NavigableFragment fragment;
    final ComparatorActivity activity;

    ComparatorHideRunnable(ComparatorActivity comparatorActivity, NavigableFragment leftFragment) {
        this.activity = comparatorActivity;
        this.fragment = leftFragment;
    }

    @Override
    public final void run() {
        this.fragment.getContentLayout().setVisibility(View.GONE);
    }
}
