/*
 * Ends the reader fragment's action mode only when one exists and the fragment is not paused; a
 * paused fragment keeps its action mode.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

final class FinishIfNotLoadingRunnable implements Runnable {
    final EpubReaderFragment.PageLoader pageLoader;

    FinishIfNotLoadingRunnable(EpubReaderFragment.PageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    @Override
    public void run() {
        if (this.pageLoader.fragment.actionMode != null && !this.pageLoader.fragment.isPaused) {
            this.pageLoader.fragment.actionMode.finish();
        }
    }
}
