package fr.pelnodex.pubreader.presentation.view.component.search;

import android.widget.AbsListView;

/**
 * Listener for the result list scroll
 *
 *
 */
final class SearchScrollListener implements AbsListView.OnScrollListener {

    /**
     * The search view to hold
     */
    final SearchView searchView;

    /**
     * Constructor
     *
     * @param searchView [SearchView]
     */
    SearchScrollListener(final SearchView searchView) {
        this.searchView = searchView;
    }

    // Not Used
    @Override
    public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }

    @Override
    public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Called often, also on layout, so this always holds the first visible row. It stays 0
        // when the list is empty.
        this.searchView.selectedPosition = firstVisibleItem;
    }

}
