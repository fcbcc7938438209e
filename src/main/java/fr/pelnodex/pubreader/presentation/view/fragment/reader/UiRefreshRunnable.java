/*
 * First UI-thread step posted by LoadingRunnable: it resets loading state, opens the reader and
 * refreshes navigation. UiOpenRunnable repeats the reset and open after the wait.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

final class UiRefreshRunnable implements Runnable {
    final LoadingRunnable loadingRunnable;

    UiRefreshRunnable(LoadingRunnable loadingRunnable) {
        this.loadingRunnable = loadingRunnable;
    }

    @Override
    public void run() {
        this.loadingRunnable.pageLoader.fragment.resetLoadingState();
        this.loadingRunnable.pageLoader.fragment.open();
        this.loadingRunnable.pageLoader.fragment.refreshNavigation();
    }
}
