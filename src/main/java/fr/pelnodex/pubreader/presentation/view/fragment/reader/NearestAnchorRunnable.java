/*
 * Holds an anchor string so it can be posted as a task, then reports it unchanged to the
 * fragment's host through onNearestAnchorFound.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

final class NearestAnchorRunnable implements Runnable {
    final EpubReaderFragment.PageLoader pageLoader;
    final String anchor;

    NearestAnchorRunnable(EpubReaderFragment.PageLoader pageLoader, String anchor) {
        this.pageLoader = pageLoader;
        this.anchor = anchor;
    }

    @Override
    public void run() {
        this.pageLoader.fragment.host.onNearestAnchorFound(this.anchor);
    }
}
