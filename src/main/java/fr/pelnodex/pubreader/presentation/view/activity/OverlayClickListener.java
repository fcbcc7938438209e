/*
 * Handles a tap on the reader's overlay by asking the ReaderActivity it was built with to close
 * its search.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.view.View;

/**
 * A tap on the overlay around the open search closes the search.
 */
final class OverlayClickListener implements View.OnClickListener {

    final ReaderActivity activity;

    OverlayClickListener(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.closeSearch();
    }
}
