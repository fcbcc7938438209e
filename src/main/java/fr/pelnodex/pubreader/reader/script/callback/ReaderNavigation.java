/*
 * Declares page-navigation and lookup calls into ReadiumSDK.reader, plus ReaderListener for what
 * the page reports back. Results are delivered as listener calls carrying strings, not as return
 * values.
 */
package fr.pelnodex.pubreader.reader.script.callback;

import java.util.List;

import fr.pelnodex.pubreader.reader.OpenPageRequest;

/**
 * Control (from Android code) of Navigation methods in ReadiumSDK.reader
 * */
public interface ReaderNavigation {

    // Methods
    void openPage(OpenPageRequest request);
    void nextPage();
    void previousPage();

    /**
     * The nearest entry arrives later through onNearestSrcHrefFound.
     */
    void findNearestSrcHref(List<String> srcHrefs);
    void findNearestAnchor(List<String> anchors);
    void requestLastOpenPageBookmark();

    // Callbacks
    interface ReaderListener {
        void onPaginationChanged(String jsonData);
        void onOpenPage(String page);
        void onOpenArticle(String idRef);
        void onLastOpenPageBookmark(String jsonData);
        void onNearestSrcHrefFound(String srcHref);
        void onNearestAnchorFound(String anchor);
    }

}
