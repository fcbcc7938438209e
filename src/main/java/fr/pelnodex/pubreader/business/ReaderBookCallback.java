/*
 * Unpins and saves the book reached through owner.parent when a licence check reports licensed.
 * Errors are only logged.
 */
package fr.pelnodex.pubreader.business;

import android.util.Log;

import fr.pelnodex.pubreader.data.net.api.ApiService;
import fr.pelnodex.pubreader.domain.model.LocalBook;

final class ReaderBookCallback implements ApiService.ResultListener {

    ReaderBookCallback(DownloadProgressListener owner) {
        this.owner = owner;
    }

    final DownloadProgressListener owner;

    @Override
    public final void onSuccess(Object data) {
        // A result that is not a Boolean makes the cast throw, and false leaves the book
        // untouched.
        boolean isLicensed = (boolean) data;
        if(isLicensed) {
            ((LocalBook) this.owner.parent.book).setPinned(false);
            ServiceLocator.getUserBookRepository().update((LocalBook) this.owner.parent.book);
        }
    }

    @Override
    public final void onError(int code, String message) {
        Log.e(ShelfManager.TAG, "Error : " + message + " (" + code + ")");
    }
}
