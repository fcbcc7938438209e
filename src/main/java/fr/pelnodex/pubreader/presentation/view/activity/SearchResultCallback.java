/*
 * Receives the first page of results for a submitted query, records the query, hits and total on
 * the reader activity, and shows them in the search view. The recorded query is what
 * SearchQueryListener compares new text against to decide whether to discard these results.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import java.util.List;

import fr.pelnodex.pubreader.business.SearchIndex;
import fr.pelnodex.pubreader.domain.model.SearchHit;

final class SearchResultCallback implements SearchIndex.ResultsCallback {
    final SearchQueryListener listener;
    final String query;

    SearchResultCallback(SearchQueryListener searchQueryListener, String str) {
        this.listener = searchQueryListener;
        this.query = str;
    }

    @Override // fr.pelnodex.pubreader.business.SearchIndex.ResultsCallback
    public final void onResults(List<SearchHit> list, int i) {
        this.listener.activity.searchQuery = this.query;
        this.listener.activity.searchResults = list;
        this.listener.activity.searchTotal = i;
        this.listener.activity.searchView.setResultList(this.query, list, i);
    }
}
