package fr.pelnodex.pubreader.presentation.view.component.search;

import android.view.View;

/**
 * Load-more button click listener
 *
 */
final class SearchButtonClickListener implements View.OnClickListener {

    /**
     * The search view to hold
     */
    final SearchView searchView;

    /**
     * Constructor
     *
     * @param searchView [SearchView]
     */
    SearchButtonClickListener(final SearchView searchView) {
        this.searchView = searchView;
    }

    // Ask for the next page of results
    @Override
    public final void onClick(final View v) {
        this.searchView.loadMoreResults();
    }

}
