/*
 * Same licence handling as the refresh callback, but it does not open the book. A licensed result
 * unpins the book and saves it, a false result changes nothing, and errors are only logged.
 */
package fr.pelnodex.pubreader.business;

import android.util.Log;

import fr.pelnodex.pubreader.data.net.api.ApiService;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.LocalBook;

final class BookUpdateCallback implements ApiService.ResultListener {

    BookUpdateCallback(ShelfManager owner, Book book) {
        this.owner = owner;
        this.book = book;
    }

    final ShelfManager owner;
    final Book book;

    @Override
    public final void onSuccess(Object data) {
        boolean isLicensed = (boolean) data;
        if(isLicensed) {
            ((LocalBook)this.book).setPinned(false);
            ServiceLocator.getUserBookRepository().update((LocalBook)this.book);
        }
    }

    @Override
    public final void onError(int code, String message) {
        Log.e(ShelfManager.TAG, "Error : " + message + " (" + code + ")");
    }
}
