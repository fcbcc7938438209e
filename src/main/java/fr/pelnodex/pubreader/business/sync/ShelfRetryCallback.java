/*
 * Retrofit callback that returns one web call's outcome to a SlideSyncManager walk: success goes
 * on with uploadAnnotations, failure calls skipCurrent, each with the same completion callback.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class ShelfRetryCallback implements Callback {
    final SlideSyncManager owner;
    final CompletionCallback callback;

    ShelfRetryCallback(SlideSyncManager owner, CompletionCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void failure(RetrofitError error) {
        // Skip this item
        owner.skipCurrent(callback);
    }

    @Override
    public final void success(Object o, Response response) {
        owner.uploadAnnotations(callback);
    }
}
