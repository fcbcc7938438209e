package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

/**
 * Shows the fragment's loading view as a schedulable task.
 */
final class LoadingShowRunnable implements Runnable {
    final ReaderFragment3.PageUpdater pageUpdater;

    LoadingShowRunnable(ReaderFragment3.PageUpdater pageUpdater) {
        this.pageUpdater = pageUpdater;
    }

    @Override
    public void run() {
        this.pageUpdater.fragment.loadingView.setVisibility(View.VISIBLE);
    }
}
