package fr.pelnodex.pubreader.presentation.view.component.search;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Listener for editor actions on the query field
 *
 */
final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    /**
     * The search view to hold
     */
    final SearchView searchView;

    /**
     * Constructor
     *
     * @param searchView [SearchView]
     */
    SearchEditorActionListener(final SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {

        // Perform submit
        this.searchView.submitQuery();
        // Every action id, and a null event, is consumed, so the IME never runs its default
        // action.
        return true;

    }

}
