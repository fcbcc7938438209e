/*
 * Reopens the reader in two UI-thread steps around a pause: it posts a refresh, waits, then posts
 * the final open. Each post is skipped if the fragment has no activity at that moment.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

final class LoadingRunnable implements Runnable {
    final EpubReaderFragment.PageLoader pageLoader;

    LoadingRunnable(EpubReaderFragment.PageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    @Override
    public void run() {
        if (this.pageLoader.fragment.getActivity() != null) {
            this.pageLoader.fragment.getActivity().runOnUiThread(new UiRefreshRunnable(this));
        }
        // Waits on this instance's monitor for up to 2000 ms, and a notify on it ends the wait
        // sooner. An interruption only prints a trace, and the open still follows. Because it
        // blocks, running this on the UI thread would freeze the screen.
        synchronized (this) {
            try {
                wait(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (this.pageLoader.fragment.getActivity() != null) {
            this.pageLoader.fragment.getActivity().runOnUiThread(new UiOpenRunnable(this));
        }
    }
}
