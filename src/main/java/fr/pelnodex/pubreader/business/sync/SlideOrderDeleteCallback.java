/*
 * Handles the reply to the slideshow update sent by SlideOrderStep. On success the pull continues
 * with pushSlides(true). On failure the slide push is skipped and the pull steps back.
 */
package fr.pelnodex.pubreader.business.sync;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class SlideOrderDeleteCallback implements Callback {
    final SlideOrderStep parent;

    SlideOrderDeleteCallback(SlideOrderStep parent) {
        this.parent = parent;
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        parent.manager.stepBackPull(parent.callback);
    }

    @Override
    public final void success(Object o, Response response) {
        parent.manager.pushSlides(true, parent.callback);
    }
}
