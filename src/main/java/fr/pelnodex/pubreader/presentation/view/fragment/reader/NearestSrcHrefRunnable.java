package fr.pelnodex.pubreader.presentation.view.fragment.reader;

/**
 * Passes the nearest src href to the reader callbacks as a schedulable task.
 */
final class NearestSrcHrefRunnable implements Runnable {
    final ReaderFragment3.PageLoader pageLoader;
    final String srcHref;

    NearestSrcHrefRunnable(ReaderFragment3.PageLoader pageLoader, String srcHref) {
        this.pageLoader = pageLoader;
        this.srcHref = srcHref;
    }

    @Override
    public void run() {
        this.pageLoader.fragment.host.onNearestSrcHrefFound(this.srcHref);
    }
}
