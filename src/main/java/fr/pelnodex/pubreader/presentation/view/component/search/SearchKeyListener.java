package fr.pelnodex.pubreader.presentation.view.component.search;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

/**
 * Listener for enter key pressed
 *
 */
final class SearchKeyListener implements View.OnKeyListener {

    /**
     * The search view to hold
     */
    final SearchView searchView;

    /**
     * Constructor
     *
     * @param searchView [SearchView]
     */
    SearchKeyListener(final SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {

        // Acts only on Enter released with no modifiers and non-empty text, so each press searches
        // once.
        final boolean handled = !TextUtils.isEmpty(this.searchView.queryEditText.getText()) && event.hasNoModifiers() && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER;

        if (handled) {

            // Stops a pending long press from firing after the search starts.
            v.cancelLongPress();
            // Search with the text in edit text
            this.searchView.submitQuery();

        }

        // Unhandled keys return false so normal key processing goes on.
        return handled;

    }

}
