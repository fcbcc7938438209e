/*
 * Makes the reader fragment's loading indicator visible as the counterpart of HideLoadingRunnable;
 * it holds the fragment directly instead of a page loader.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

final class LoadingShowRunnable implements Runnable {
    final EpubReaderFragment fragment;

    LoadingShowRunnable(EpubReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.loadingIndicator.setVisibility(View.VISIBLE);
    }
}
