/*
 * Keeps the slideshow list's empty view in step with the adapter after each full data change. It
 * shows the view when getSlideshowCount is zero and hides it otherwise. Item-range notifications
 * never reach onChanged, so they leave the view as it is.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class EmptyStateObserver extends RecyclerView.AdapterDataObserver {
    private final SlideshowListFragment fragment;

    EmptyStateObserver(SlideshowListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onChanged() {
        if (fragment.slideshowAdapter.getSlideshowCount() == 0) {
            fragment.emptyView.setVisibility(View.VISIBLE);
        } else {
            fragment.emptyView.setVisibility(View.GONE);
        }
    }
}
