/*
 * Keeps the search view's query field hint in step with its focus, then passes the focus event on
 * to any listener registered on the search view; focus events from other views are ignored.
 */
package fr.pelnodex.pubreader.presentation.view.component.search;

import android.view.View;

/**
 * Listener for edit text focus change
 *
 */
final class SearchFocusChangeListener implements View.OnFocusChangeListener {

    /**
     * The search view to hold
     */
    final SearchView searchView;

    /**
     * Constructor
     *
     * @param searchView [SearchView]
     */
    SearchFocusChangeListener(final SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {

        // Only the query field matters here, so events from any other view skip both the hint
        // refresh and the forwarding.
        if (view != this.searchView.queryEditText) {
            return;
        }

        this.searchView.updateEditTextHint();
        // Forwarding is optional, and it happens only after the hint has been refreshed.
        if (this.searchView.focusChangeListener != null) {
            this.searchView.focusChangeListener.onFocusChange(view, hasFocus);
        }

    }

}
