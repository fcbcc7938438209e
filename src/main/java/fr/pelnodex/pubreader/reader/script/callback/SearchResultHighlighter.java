/*
 * Two callbacks that take the same SearchHit: one marks a hit on the page and the other clears the
 * mark of the current one; each implementation decides how.
 */
package fr.pelnodex.pubreader.reader.script.callback;

import fr.pelnodex.pubreader.domain.model.SearchHit;

/**
 * Highlights a search result on the page (ReadiumSDK.search.addSearchResult) and removes the
 * current one (ReadiumSDK.search.removeCurrentSearchResult).
 */
public interface SearchResultHighlighter {
    void addSearchResult(SearchHit hit);

    void removeCurrentSearchResult(SearchHit hit);
}
