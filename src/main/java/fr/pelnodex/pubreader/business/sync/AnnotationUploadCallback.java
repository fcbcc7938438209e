/*
 * Receives the server reply to creating a slide. The new id is read from the JSON field "id",
 * stored on the local slide at the manager's index and persisted, then uploadCurrent syncs that
 * slide's pages. On failure the manager moves to the next local slide through retryAnnotation, so
 * one failed upload does not stop the loop.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;
import fr.pelnodex.pubreader.domain.model.Presentation.Slide;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class AnnotationUploadCallback implements Callback {
    final SlideSyncManager manager;
    final CompletionCallback callback;

    AnnotationUploadCallback(SlideSyncManager manager, CompletionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void success(Object obj, Response response) {
        com.google.gson.JsonObject json = (com.google.gson.JsonObject) obj;
        Slide slide = this.manager.localItems.get(this.manager.index);
        // The returned server id is stored in the slide, which syncSlides later matches against
        // SlideEntityWeb ids.
        slide.setServerId(json.get("id").getAsString());
        ServiceLocator.getSlideshowRepository().update(this.manager.localItems.get(this.manager.index));
        this.manager.uploadCurrent(this.callback);
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        this.manager.retryAnnotation(this.callback);
    }
}
