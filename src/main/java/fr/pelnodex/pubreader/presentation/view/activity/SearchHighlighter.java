/*
 * Passes a chosen search hit to the reader fragment of the ReaderActivity it holds, or asks that
 * fragment to drop it, so callers never reach into the activity's fragment themselves.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import fr.pelnodex.pubreader.domain.model.SearchHit;

/**
 * Shows the search hit the user picked on the reader's pages, and takes it off again when the
 * search changes.
 */
final class SearchHighlighter {
    final ReaderActivity activity;

    SearchHighlighter(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    final void highlight(SearchHit result) {
        // The fragment is read when the call is made, so a fragment replaced after construction
        // still gets the hit.
        this.activity.readerFragment.setSearchResult(result);
    }

    final void clear() {
        this.activity.readerFragment.clearSearchResult();
    }
}
