/*
 * Receives autocomplete suggestions from the search index and hands the list to the reader's
 * search view, reaching it through the query listener that asked for them.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import java.util.List;

import fr.pelnodex.pubreader.business.SearchIndex;

final class AutoCompleteCallback implements SearchIndex.SuggestionCallback {
    final SearchQueryListener listener;

    AutoCompleteCallback(SearchQueryListener searchQueryListener) {
        this.listener = searchQueryListener;
    }

    @Override // fr.pelnodex.pubreader.business.SearchIndex.SuggestionCallback
    public final void onSuggestions(List<String> list) {
        this.listener.activity.searchView.setAutoCompleteSuggestions(list);
    }
}
