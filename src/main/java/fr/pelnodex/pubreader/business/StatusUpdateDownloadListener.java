/*
 * Mirrors download events for one Book into its stored record: each callback sets the book's
 * status and progress, then saves it through the repository from ServiceLocator. Cancel, success,
 * failure and insufficient storage are final events. After saving, each of them unregisters this
 * listener from the manager under the event's identifier.
 */
package fr.pelnodex.pubreader.business;

import fr.pelnodex.pubreader.domain.model.Book;

final class StatusUpdateDownloadListener implements DownloadBookManager.DownloadListener {

    final DownloadBookManager manager;
    final Book item;

    StatusUpdateDownloadListener(DownloadBookManager manager, Book item) {
        this.manager = manager;
        this.item = item;
    }

    @Override
    public final void onDownloadStart(final String identifier) {
        item.setDownloadStatus(Book.DownloadStatus.DOWNLOAD_STATUS_PENDING);
        // A start resets progress to 0, so any value left from an earlier attempt is overwritten
        // before new progress arrives.
        item.setDownloadProgress(0.0F);
        boolean updateDownloadSuccess = ServiceLocator.getBookRepository().updateBook(item);
    }

    @Override
    public final void onDownloadProgress(final String identifier, long totalBytes, long downloadedBytes, int progress) {
        item.setDownloadStatus(Book.DownloadStatus.DOWNLOAD_STATUS_RUNNING);
        // The int percent is stored as a float as given, so 42 becomes 42.0. The byte counts are
        // not used.
        item.setDownloadProgress((float) progress);
        boolean updateDownloadProgress = ServiceLocator.getBookRepository().updateBook(item);
    }

    @Override
    public final void onDownloadCancel(String identifier) {
        item.setDownloadStatus(Book.DownloadStatus.DOWNLOAD_STATUS_CANCELED);
        item.setDownloadProgress(0.0F);
        boolean updateDownloadCanceled = ServiceLocator.getBookRepository().updateBook(item);
        manager.removeDownloadListener(identifier, this);
    }

    @Override
    public final void onDownloadSuccess(String identifier) {
        item.setDownloadStatus(Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL);
        item.setDownloadProgress(100.0F);
        boolean updateDownloadSuccess = ServiceLocator.getBookRepository().updateBook(item);
        manager.removeDownloadListener(identifier, this);
    }

    @Override
    public final void onDownloadFailure(String identifier) {
        item.setDownloadStatus(Book.DownloadStatus.DOWNLOAD_STATUS_FAILED);
        item.setDownloadProgress(0.0F);
        boolean updateDownloadFailure = ServiceLocator.getBookRepository().updateBook(item);
        manager.removeDownloadListener(identifier, this);
    }

    @Override
    public final void onInsufficientStorage(String identifier) {
        // Running out of storage is stored as a plain failure with progress 0, the same as
        // onDownloadFailure.
        item.setDownloadStatus(Book.DownloadStatus.DOWNLOAD_STATUS_FAILED);
        item.setDownloadProgress(0.0F);
        boolean updateInsufficientStorage = ServiceLocator.getBookRepository().updateBook(item);
        manager.removeDownloadListener(identifier, this);
    }
}
