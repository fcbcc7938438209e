package fr.pelnodex.pubreader.presentation.view.component.search;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Listener for text change
 *
 */
final class SearchTextWatcher implements TextWatcher {

    /**
     * The search view to hold
     */
    final SearchView searchView;

    /**
     * Constructor
     *
     * @param searchView [SearchView]
     */
    SearchTextWatcher(final SearchView searchView) {
        this.searchView = searchView;
    }

    // Not used
    @Override
    public void beforeTextChanged(final CharSequence text, final int start, final int count, final int after) {
    }

    // Not used
    @Override
    public void afterTextChanged(final Editable s) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // Fires on every edit, including text set in code, and passes the whole current text
        // rather than the changed range.
        this.searchView.onQueryTextChanged(s);
    }

}
