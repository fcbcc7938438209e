package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import java.util.List;

import org.readium.sdk.android.SpineItem;

/**
 * Listener the reader fragment's runnables report to. No callback here changes reader or fragment
 * state, so the order in which they fire does not matter.
 */
final class ReaderCallbacks implements EpubReaderFragment.ReaderListener {

    final EpubReaderFragment fragment;

    ReaderCallbacks(EpubReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onArticleRequested(String idRef, List<String> navigation, String articleType) {
        new StringBuilder("onArticleRequested() called with: idRef = [").append(idRef).append("], navigation = [")
                .append(navigation).append("], articleType = [").append(articleType).append("]");
    }

    @Override
    public void onOpenPdf(String srcHref) {
        new StringBuilder("onOpenPdf() called with: srcHref = [").append(srcHref).append("]");
    }

    @Override
    public void onOpenResource(String href, String type) {
        new StringBuilder("onOpenResource() called with: href = [").append(href).append("], type = [").append(type)
                .append("]");
    }

    @Override
    public void onOpenExternalResource(String attribute) {
        new StringBuilder("onOpenExternalResource() called with: attribute = [").append(attribute).append("]");
    }

    @Override
    public void onOpenAudio(String title, boolean autoplay, List<String> sourcesArray, String href) {
        new StringBuilder("onOpenAudio() called with: title = [").append(title).append("], autoplay = [").append(autoplay)
                .append("], sourcesArray = [").append(sourcesArray).append("], href = [").append(href).append("]");
    }

    @Override
    public void onCurrentSpineItemsChanged(List<SpineItem> spineItem) {
        new StringBuilder("onCurrentSpineItemsChanged() called with: spineItem = [").append(spineItem).append("]");
    }

    @Override
    public void onNearestSrcHrefFound(String srcHref) {
        new StringBuilder("onNearestSrcHrefFound() called with: srcHref = [").append(srcHref).append("]");
    }

    @Override
    public void onNearestAnchorFound(String anchor) {
        new StringBuilder("onNearestAnchorFound() called with: anchor = [").append(anchor).append("]");
    }

    /**
     * Nothing to clear on reset, because no callback here keeps any state.
     */
    @Override
    public void onReaderReset() {
    }


}
