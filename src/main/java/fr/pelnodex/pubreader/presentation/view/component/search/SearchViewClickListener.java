package fr.pelnodex.pubreader.presentation.view.component.search;

import android.view.View;

/**
 * Listener for clicks in all the clickable views (search & close button)
 *
 */
final class SearchViewClickListener implements View.OnClickListener {

    /**
     * The search view to hold
     */
    final SearchView searchView;

    /**
     * Constructor
     *
     * @param searchView [SearchView]
     */
    SearchViewClickListener(final SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onClick(final View v) {

        // Views are matched by identity. The search button and the icon both expand, and other
        // views are ignored.
        if (v == this.searchView.searchButton) {
            // Expand the view
            this.searchView.expand();
        } else if (v == this.searchView.searchIcon) {
            this.searchView.expand();
        } else if (v == this.searchView.clearButton) {
            this.searchView.clearQuery();
        } else if (v == this.searchView.queryEditText) {
            this.searchView.focusQueryField();
        }

    }

}
