/*
 * Starts the slideshow sync on a SlideshowSync manager, whose fields hold the state that every
 * later step shares: the two lists, the index and the Gson. After both lists are loaded and
 * sorted, the push pass runs from the last local slideshow, and SlideshowFetchDone continues once
 * it ends.
 */
package fr.pelnodex.pubreader.business.sync;

import com.google.gson.JsonObject;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;
import fr.pelnodex.pubreader.data.entity.SlideshowEntityWebResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles the remote slideshow list. On success it loads both lists, pushes local slideshows
 * first, and then pulls remote ones.
 */
final class SlideshowListFetchCallback implements Callback {
    final SlideshowSync manager;
    /**
     * Called here only on failure; on success this step is handed on through SlideshowFetchDone.
     */
    final CompletionCallback callback;

    SlideshowListFetchCallback(SlideshowSync manager, CompletionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void success(Object o, Response response) {
        // The body is cast to JsonObject, so a response of any other type throws
        // ClassCastException.
        final JsonObject json = (JsonObject) o;

        // Both lists replace the ones on the manager, because later steps read them through
        // manager.index.
        manager.remoteSlideshows = manager.gson.fromJson(json, SlideshowEntityWebResponse.class).getSlideshowEntityWebs();
        manager.localSlideshows = ServiceLocator.getReaderManager().getSlideshowStore().getSlideshows();

        // Sorting happens before the index is set, so the index refers to positions in the sorted
        // lists.
        manager.sortLists();

        // The push pass walks local slideshows from the last index down to 0.
        manager.index = manager.localSlideshows.size() - 1;
        manager.pushSlideshow(new SlideshowFetchDone(this));
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        // A failed fetch ends the sync at once, with no push and no pull.
        callback.onComplete();
    }
}
