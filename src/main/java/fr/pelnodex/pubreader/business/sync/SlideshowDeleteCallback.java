/*
 * Handles the reply to deleting a slideshow on the server. The local copy, currentLocal, is
 * removed from SlideshowStore only after the server confirms the delete; on failure it is kept.
 * Both outcomes step the pull back with the same callback.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class SlideshowDeleteCallback implements Callback {
    final SlideshowSync manager;
    final CompletionCallback callback;

    SlideshowDeleteCallback(SlideshowSync manager, CompletionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        manager.stepBackPull(callback);
    }

    @Override
    public final void success(Object o, Response response) {
        SlideshowStore.deleteSlideshow(manager.currentLocal);
        manager.stepBackPull(callback);
    }
}
