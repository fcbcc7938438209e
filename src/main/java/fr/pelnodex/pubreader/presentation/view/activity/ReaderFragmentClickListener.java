package fr.pelnodex.pubreader.presentation.view.activity;

import android.view.View;

/**
 * Takes the reader back to the position it had before its last page change, on click.
 */
final class ReaderFragmentClickListener implements View.OnClickListener {

    final ReaderActivity activity;

    ReaderFragmentClickListener(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // readerFragment must already be set by ReaderFragmentLoader before this view can be
        // clicked.
        activity.readerFragment.goToPreviousPosition();
    }
}
