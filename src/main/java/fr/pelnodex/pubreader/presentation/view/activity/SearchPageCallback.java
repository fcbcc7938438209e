/*
 * Appends a further page of search hits to the reader's search view, with the count the index
 * reports, reaching the activity through the load-more listener that made the request.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import java.util.List;

import fr.pelnodex.pubreader.business.SearchIndex;
import fr.pelnodex.pubreader.domain.model.SearchHit;

final class SearchPageCallback implements SearchIndex.ResultsCallback {
    final SearchLoadMoreListener listener;

    SearchPageCallback(SearchLoadMoreListener searchLoadMoreListener) {
        this.listener = searchLoadMoreListener;
    }

    @Override // fr.pelnodex.pubreader.business.SearchIndex.ResultsCallback
    public final void onResults(List<SearchHit> list, int i) {
        // Unlike the first page, these hits are not stored in the activity's searchResults.
        this.listener.activity.searchView.appendResults(list, i);
    }
}
