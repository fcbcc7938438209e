/*
 * Opens the place of a clicked search hit. It highlights the hit, looks up the publication's spine
 * item with the hit's identifier, navigates there and closes the search.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import java.util.ArrayList;

import org.readium.sdk.android.SpineItem;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.SearchHit;
import fr.pelnodex.pubreader.reader.OpenPageRequest;
import fr.pelnodex.pubreader.presentation.view.component.search.SearchView;

final class SearchResultClickListener implements SearchView.ResultClickListener {
    final ReaderActivity activity;

    SearchResultClickListener(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override // fr.pelnodex.pubreader.presentation.view.component.search.SearchView.ResultClickListener
    public final boolean onResultClicked(SearchHit hit) {
        this.activity.searchHighlighter.highlight(hit);
        SpineItem spineItem = ServiceLocator.getReaderManager().getPublication().getPackage().getSpineItem(hit.getIdentifier());
        // Linear items open as pages, others open as standalone resources
        if (spineItem.isLinear()) {
            // The page request is built from the hit's identifier and its first item.
            this.activity.onPageSelected(OpenPageRequest.fromIdrefAndCfi(hit.getIdentifier(), hit.getFirstItem()));
        } else {
            // The request carries an empty list and takes its media type from the spine item.
            this.activity.onArticleRequested(hit.getIdentifier(), new ArrayList(), spineItem.getMediaType());
        }
        // The search closes after navigation is requested, whichever branch was taken.
        this.activity.closeSearch();
        return false;
    }
}
