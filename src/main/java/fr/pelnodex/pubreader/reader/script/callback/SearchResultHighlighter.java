package fr.pelnodex.pubreader.reader.script.callback;

import fr.pelnodex.pubreader.domain.model.Spine;

/**
 * Highlights a search result on the page (ReadiumSDK.search.addSearchResult) and removes the
 * current one (ReadiumSDK.search.removeCurrentSearchResult).
 */
public interface SearchResultHighlighter {
    void addSearchResult(Spine spine);

    void removeCurrentSearchResult(Spine spine);
}
