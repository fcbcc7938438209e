/*
 * Holds a source href so it can be posted as a task, then reports it unchanged to the fragment's
 * host through onNearestSrcHrefFound.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

final class NearestSrcHrefRunnable implements Runnable {
    final EpubReaderFragment.PageLoader pageLoader;
    final String srcHref;

    NearestSrcHrefRunnable(EpubReaderFragment.PageLoader pageLoader, String srcHref) {
        this.pageLoader = pageLoader;
        this.srcHref = srcHref;
    }

    @Override
    public void run() {
        this.pageLoader.fragment.host.onNearestSrcHrefFound(this.srcHref);
    }
}
