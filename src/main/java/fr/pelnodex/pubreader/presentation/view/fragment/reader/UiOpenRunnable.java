/*
 * Final step posted by LoadingRunnable on the UI thread: it resets loading state, opens the
 * reader, then opens any pending annotation.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.text.TextUtils;

final class UiOpenRunnable implements Runnable {
    final LoadingRunnable loadingRunnable;

    UiOpenRunnable(LoadingRunnable loadingRunnable) {
        this.loadingRunnable = loadingRunnable;
    }

    @Override
    public void run() {
        EpubReaderFragment fragment = this.loadingRunnable.pageLoader.fragment;
        fragment.resetLoadingState();
        fragment.open();
        if (!TextUtils.isEmpty(fragment.pendingAnnotationId)) {
            fragment.readerController.getAnnotationControl().openAnnotation(fragment.pendingAnnotationId);
            // Clearing to the empty string makes a pending annotation open once; a later run finds
            // it empty and skips it.
            fragment.pendingAnnotationId = "";
        }
    }
}
