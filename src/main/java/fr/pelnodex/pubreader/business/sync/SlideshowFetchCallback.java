/*
 * First stage of fetching one remote slideshow: stores its slide list in
 * SlideshowSync.remoteSlides, then requests its annotations, passing itself to
 * SlideshowAnnotationsCallback so that stage reaches the owner and final step callback.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;
import fr.pelnodex.pubreader.data.entity.SlideEntityWebResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class SlideshowFetchCallback implements Callback {
    // Captured context
    final SlideshowSync owner;

    final CompletionCallback callback;

    SlideshowFetchCallback(SlideshowSync owner, CompletionCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void success(Object o, Response response) {
        // Fetch JSON slides list
        com.google.gson.JsonObject json = (com.google.gson.JsonObject) o;

        // Extract slides array
        if (owner.remoteSlides != null) {
            owner.remoteSlides.clear();
        }
        owner.remoteSlides = owner.gson.fromJson(json, SlideEntityWebResponse.class).getSlideEntityWebList();


        // The slideshow is chosen by the shared index, read at response time, so the index must
        // not move between the two requests.
        ServiceLocator.getWebService().loadSlideshowAnnotations(owner.bookId, owner.remoteSlideshows.get(owner.index).getId(),
                new SlideshowAnnotationsCallback(this));
    }

    @Override
    public final void failure(RetrofitError error) {
        // On failure the slideshow is skipped and the pull walk moves to the next lower index.
        owner.stepBackPull(callback);
    }
}
