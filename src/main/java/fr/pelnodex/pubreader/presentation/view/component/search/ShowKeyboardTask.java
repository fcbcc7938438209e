/*
 * Runnable that asks the input method service to show the soft keyboard for the search view's
 * query field. It uses the forced flag and fetches the service from the search view's context on
 * each run.
 */
package fr.pelnodex.pubreader.presentation.view.component.search;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Task to force-show the Keyboard
 *
 */
final class ShowKeyboardTask implements Runnable {

    /**
     * The search view to hold
     */
    final SearchView searchView;

    /**
     * Constructor
     *
     * @param searchView [SearchView]
     */
    ShowKeyboardTask(final SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void run() {

        InputMethodManager imm = (InputMethodManager) this.searchView.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // getSystemService can return null, in which case no keyboard is requested.
        if (imm != null) {

            imm.showSoftInput(this.searchView.queryEditText,
                    InputMethodManager.SHOW_FORCED);

        }

    }

}
