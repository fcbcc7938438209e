/*
 * Handles a licence-check result for a book. When the check reports licensed, the book is
 * unpinned, saved through the user book repository and then opened through the owner with its
 * appContext. A false result changes nothing, and errors are only logged.
 */
package fr.pelnodex.pubreader.business;

import android.util.Log;

import fr.pelnodex.pubreader.data.net.api.ApiService;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.LocalBook;

final class BookRefreshCallback implements ApiService.ResultListener {

    BookRefreshCallback(ShelfManager owner, Book book) {
        this.owner = owner;
        this.book = book;
    }

    final ShelfManager owner;
    final Book book;

    @Override
    public final void onSuccess(Object data) {
        // data must be a Boolean. Any other type makes the cast throw ClassCastException, and null
        // throws NullPointerException on unboxing.
        boolean isLicensed = (boolean) data;
        if(isLicensed) {
            ((LocalBook)this.book).setPinned(false);
            ServiceLocator.getUserBookRepository().update((LocalBook)this.book);
            owner.openBookWhenOnline(this.book, owner.appContext);
        }
    }

    @Override
    public final void onError(int code, String message) {
        Log.e(ShelfManager.TAG, "Error : " + message + " (" + code + ")");
    }
}
