/*
 * Requests the next page of search results when the search view asks for more, fetching up to 10
 * hits at a time; SearchPageCallback appends them to the view when they arrive.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.presentation.view.component.search.SearchView;

final class SearchLoadMoreListener implements SearchView.LoadMoreListener {
    final ReaderActivity activity;

    SearchLoadMoreListener(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override // fr.pelnodex.pubreader.presentation.view.component.search.SearchView.LoadMoreListener
    public final boolean onLoadMore() {
        ServiceLocator.getReaderManager().getSearchIndex().fetchResultsAsync(10, new SearchPageCallback(this));
        return false;
    }
}
