/*
 * Handles the yes/no answer of an ApiService request for one book. On yes, it starts the book's
 * download through DownloadBookManager with a progress listener tied to this callback. On no, it
 * asks the owning ShelfManager to open the book when online, then tells the shelf listener if one
 * was given. Errors are ignored.
 */
package fr.pelnodex.pubreader.business;

import fr.pelnodex.pubreader.data.net.api.ApiService;
import fr.pelnodex.pubreader.domain.model.Book;

final class BookDownloadCallback implements ApiService.ResultListener<Boolean> {
        final ShelfManager owner;
        final Book book;
        final ShelfManager.ShelfListener listener;
        final boolean forceDownload;

        BookDownloadCallback(ShelfManager owner, Book book, ShelfManager.ShelfListener listener, boolean forceDownload) {
            this.owner = owner;
            this.book = book;
            this.listener = listener;
            this.forceDownload = forceDownload;
        }

        @Override
        public final void onSuccess(Boolean allowed) {
            if (allowed.booleanValue()) {
                // The new progress listener keeps a reference to this callback, so later download
                // events can reach the owner, book and listener.
                DownloadBookManager.getInstance().startDownload(book, new DownloadProgressListener(this, book), forceDownload);
                return;
            } else {
                owner.openBookWhenOnline(book, owner.appContext);
                // The listener is optional, and a null listener skips the shelf refresh.
                if (listener != null) {
                    listener.onShelfUpdated();
                }
            }
        }

        @Override
        public final void onError(int errorCode, String errorMessage) {
        }
    }
