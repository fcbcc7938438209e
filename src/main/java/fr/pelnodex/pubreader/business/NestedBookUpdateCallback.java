/*
 * Unpins and saves the book held by a DownloadListener when a licence check reports licensed. The
 * book is read from the holder when the result arrives, not when the callback is built, and errors
 * are only logged.
 */
package fr.pelnodex.pubreader.business;

import android.util.Log;

import fr.pelnodex.pubreader.data.net.api.ApiService;
import fr.pelnodex.pubreader.domain.model.LocalBook;

final class NestedBookUpdateCallback implements ApiService.ResultListener {

    NestedBookUpdateCallback(ShelfManager.DownloadListener holder) {
        this.holder = holder;
    }

    final ShelfManager.DownloadListener holder;

    @Override
    public final void onSuccess(Object data) {
        boolean isLicensed = (boolean) data;
        if(isLicensed) {
            ((LocalBook)this.holder.book).setPinned(false);
            ServiceLocator.getUserBookRepository().update((LocalBook)this.holder.book);
        }
    }

    @Override
    public final void onError(int code, String message) {
        Log.e(ShelfManager.TAG, "Error : " + message + " (" + code + ")");
    }
}
