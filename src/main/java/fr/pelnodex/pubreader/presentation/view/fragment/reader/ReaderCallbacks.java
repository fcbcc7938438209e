/*
 * Implements every reader listener callback with an empty body. An instance therefore makes
 * article, PDF, resource, audio, spine item, nearest anchor or href, and reset events have no
 * effect. It keeps a reference to the reader fragment.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import java.util.List;

import org.readium.sdk.android.SpineItem;

final class ReaderCallbacks implements EpubReaderFragment.ReaderListener {

    final EpubReaderFragment fragment;

    ReaderCallbacks(EpubReaderFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Requests arriving here are dropped; a host that needs to react must supply its own
     * ReaderListener.
     */
    @Override
    public void onArticleRequested(String idRef, List<String> navigation, String articleType) {
    }

    @Override
    public void onOpenPdf(String srcHref) {
    }

    @Override
    public void onOpenResource(String href, String type) {
    }

    @Override
    public void onOpenExternalResource(String attribute) {
    }

    @Override
    public void onOpenAudio(String title, boolean autoplay, List<String> sourcesArray, String href) {
    }

    @Override
    public void onCurrentSpineItemsChanged(List<SpineItem> spineItem) {
    }

    @Override
    public void onNearestSrcHrefFound(String srcHref) {
    }

    @Override
    public void onNearestAnchorFound(String anchor) {
    }

    @Override
    public void onReaderReset() {
    }


}
