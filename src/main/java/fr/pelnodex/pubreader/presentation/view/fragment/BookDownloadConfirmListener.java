/*
 * Runs when the dialog button is pressed for a book: it calls ShelfFragment.cancelDownload, then
 * the download manager's cancelDownload with the book id, then ShelfFragment.deleteBook, in that
 * order.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.content.DialogInterface;

import fr.pelnodex.pubreader.domain.model.Book;

final class BookDownloadConfirmListener implements DialogInterface.OnClickListener {
    final ShelfFragment.BookAdapter holder;
    final Book book;

    BookDownloadConfirmListener(ShelfFragment.BookAdapter holder, Book book) {
        this.holder = holder;
        this.book = book;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ShelfFragment.cancelDownload(this.holder.owner, this.book);
        this.holder.owner.downloadManager.cancelDownload(this.book.getId());
        ShelfFragment.deleteBook(this.holder.owner, this.book);
    }
}
