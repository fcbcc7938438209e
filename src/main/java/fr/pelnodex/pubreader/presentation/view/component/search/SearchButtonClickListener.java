package fr.pelnodex.pubreader.presentation.view.component.search;

import android.view.View;

/**
 * Search submit button click listener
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

    // Submit the query
    @Override
    public final void onClick(final View v) {
        // Submits whatever the field holds; any empty-text check is left to submitQuery.
        this.searchView.submitQuery();
    }

}
