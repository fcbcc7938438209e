/*
 * Extends the shelf's download listener for a book loaded by loadModel. It pins the LocalBook when
 * a download starts and asks the server about the book after a failure.
 */
package fr.pelnodex.pubreader.business;

import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.LocalBook;

/**
 * Listener that loadModel registers for each book.
 */
final class ServerDownloadListener extends ShelfManager.DownloadListener
{
    final LocalBook localBook;
    final ShelfManager shelfManager;

    ServerDownloadListener(ShelfManager shelfManager, Book book, LocalBook localBook)
    {
        shelfManager.super(book);
        this.shelfManager = shelfManager;
        this.localBook = localBook;
    }

    @Override
    public final void onDownloadStart(String bookId)
    {
        // loadModel passes the same LocalBook as both book and localBook. The super call therefore
        // unpins and saves it first, and the next lines pin and save it again, so it ends up
        // pinned.
        super.onDownloadStart(bookId);
        this.localBook.setPinned(true);
        ServiceLocator.getUserBookRepository().saveUserBook(this.localBook);
    }

    @Override
    public final void onDownloadFailure(String bookId)
    {
        super.onDownloadFailure(bookId);
        ServiceLocator.getWebService().hasFlag(this.localBook.getId(), new UpdateCallback(this));
    }

    /**
     * Left empty, so unlike the base listener this one stays registered and the library state is
     * not set to failed.
     */
    @Override
    public final void onInsufficientStorage(String bookId)
    {
    }
}
