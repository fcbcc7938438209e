/*
 * Lets the page updater post a navigation refresh; when run, it calls refreshNavigation on the
 * reader fragment reached through that updater.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

final class PageRefreshRunnable implements Runnable {
    final EpubReaderFragment.PageUpdater pageUpdater;

    PageRefreshRunnable(EpubReaderFragment.PageUpdater pageUpdater) {
        this.pageUpdater = pageUpdater;
    }

    @Override
    public void run() {
        this.pageUpdater.fragment.refreshNavigation();
    }
}
