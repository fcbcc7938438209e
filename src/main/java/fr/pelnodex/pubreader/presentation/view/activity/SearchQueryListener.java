/*
 * Connects the search view's text to the search index. Submitting a query starts a search whose
 * results SearchResultCallback stores and shows, and every text change asks for suggestions, which
 * AutoCompleteCallback delivers.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.text.TextUtils;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.presentation.view.component.search.SearchView;

final class SearchQueryListener implements SearchView.QueryListener {
    final ReaderActivity activity;

    SearchQueryListener(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override // fr.pelnodex.pubreader.presentation.view.component.search.SearchView.QueryListener
    public final boolean onQueryTextSubmit(String str) {
        ServiceLocator.getReaderManager().getSearchIndex().searchAsync(str, new SearchResultCallback(this, str));
        return false;
    }

    @Override // fr.pelnodex.pubreader.presentation.view.component.search.SearchView.QueryListener
    public final boolean onQueryTextChange(String str) {
        // The stored query is set only when results arrive, so text that differs from the last
        // searched query drops those results and their highlights, while retyping the same text
        // keeps them.
        if (!TextUtils.equals(this.activity.searchQuery, str)) {
            // The highlighter is cleared only when there are results that could have been
            // highlighted.
            if (this.activity.searchResults != null) {
                this.activity.searchHighlighter.clear();
            }
            this.activity.searchQuery = "";
            this.activity.searchResults = null;
            this.activity.searchTotal = 0;
        }
        ServiceLocator.getReaderManager().getSearchIndex().suggestAsync(str, new AutoCompleteCallback(this));
        return false;
    }
}
