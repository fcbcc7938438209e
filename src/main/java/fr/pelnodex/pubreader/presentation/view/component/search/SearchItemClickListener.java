package fr.pelnodex.pubreader.presentation.view.component.search;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener for the result list item clicks
 *
 */
final class SearchItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * The search view to hold
     */
    final SearchView searchView;

    /**
     * Constructor
     *
     * @param searchView [SearchView]
     */
    SearchItemClickListener(final SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Passes the adapter position, not the row id, so the view must look results up by
        // position.
        this.searchView.selectResult(position);
    }
}
