/*
 * Ends a slide-order upload started by SlideOrderPushStep. Success and failure both step the pull
 * back with the same callback, so a failed reorder is not retried.
 */
package fr.pelnodex.pubreader.business.sync;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class SlideOrderPushCallback implements Callback {
    final SlideOrderPushStep parent;

    SlideOrderPushCallback(SlideOrderPushStep parent) {
        this.parent = parent;
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        parent.manager.stepBackPull(parent.callback);
    }

    @Override
    public final void success(Object o, Response response) {
        parent.manager.stepBackPull(parent.callback);
    }
}
