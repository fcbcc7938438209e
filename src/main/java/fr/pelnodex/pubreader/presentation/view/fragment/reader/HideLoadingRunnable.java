/*
 * The page loader's counterpart to LoadingShowRunnable; it sets GONE rather than INVISIBLE, so the
 * indicator also gives up its layout space.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

/**
 * Hides the fragment's loading view.
 */
final class HideLoadingRunnable implements Runnable {
    final EpubReaderFragment.PageLoader pageLoader;

    HideLoadingRunnable(EpubReaderFragment.PageLoader pageLoader) {
        this.pageLoader = pageLoader;
    }

    @Override
    public void run() {
        this.pageLoader.fragment.loadingIndicator.setVisibility(View.GONE);
    }
}
