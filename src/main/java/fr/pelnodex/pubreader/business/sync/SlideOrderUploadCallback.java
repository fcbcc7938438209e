/*
 * Ends a slide-order upload started by SlideOrderSyncStep. Success and failure both call
 * stepBackPushAgain with the same callback, so the push pass goes on either way.
 */
package fr.pelnodex.pubreader.business.sync;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class SlideOrderUploadCallback implements Callback {
    final SlideOrderSyncStep parent;

    SlideOrderUploadCallback(SlideOrderSyncStep parent) {
        this.parent = parent;
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        parent.manager.stepBackPushAgain(parent.callback);
    }

    @Override
    public final void success(Object o, Response response) {
        parent.manager.stepBackPushAgain(parent.callback);
    }
}
