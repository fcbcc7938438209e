/*
 * Reacts to download events for the book held by a BookDownloadCallback. Each handler first runs
 * the ShelfManager.DownloadListener handling and then keeps the book's pinned flag in step. Start
 * pins the book and saves it. Cancel and failure both query the server flag through the web
 * service, and failure also asks the owner to fetch the book again with the forced flag set.
 */
package fr.pelnodex.pubreader.business;

import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.LocalBook;

final class DownloadProgressListener extends ShelfManager.DownloadListener {
        final BookDownloadCallback parent;

        DownloadProgressListener(BookDownloadCallback parent, Book book) {
            // DownloadListener is an inner class of ShelfManager, so this qualified super call
            // supplies the owner as its enclosing instance.
            parent.owner.super(book);
            this.parent = parent;
        }

        @Override
        public final void onDownloadStart(String bookId) {
            super.onDownloadStart(bookId);
            ((LocalBook)parent.book).setPinned(true);
            ServiceLocator.getUserBookRepository().save((LocalBook) parent.book);
        }

        @Override
        public final void onDownloadCancel(String bookId) {
            super.onDownloadCancel(bookId);
            ServiceLocator.getWebService().hasFlag(parent.book.getId(), new ResetDownloadCallback(this));
        }

        @Override
        public final void onDownloadFailure(String bookId) {
            super.onDownloadFailure(bookId);
            ServiceLocator.getWebService().hasFlag(parent.book.getId(), new ReaderBookCallback(this));
            // The refetch starts at once and does not wait for the hasFlag answer above.
            parent.owner.fetchBook(parent.book, parent.listener, true);
        }

        @Override
        public final void onInsufficientStorage(String bookId) {
            // A lack of storage space only tells the listener, if there is one (as fetchBook does
            // when space is short), and does not call the superclass handler.
            if (parent.listener != null) {
                parent.listener.onBookSelected(parent.book);
            }
        }
    }
