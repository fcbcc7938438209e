/*
 * Dismisses the reader's clear-highlight control: it unhooks and detaches that view, clears the
 * overlay through the activity's static helper, then closes the search.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.view.View;
import android.view.ViewGroup;

final class ClearHighlightClickListener implements View.OnClickListener {
    final ReaderActivity activity;

    ClearHighlightClickListener(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The click listener is dropped before the view leaves its parent, so the detached view no
        // longer points back at the activity.
        this.activity.clearHighlightView.setOnClickListener(null);
        ((ViewGroup) this.activity.clearHighlightView.getParent()).removeView(this.activity.clearHighlightView);
        ReaderActivity.clearOverlayView(this.activity, null);
        this.activity.closeSearch();
    }
}
