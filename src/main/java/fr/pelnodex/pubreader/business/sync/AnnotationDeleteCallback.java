/*
 * Receives the server's reply to one annotation delete request. Success and failure both call
 * advanceAnnotation, so a failed delete does not stop the pass. The pass moves on to the next
 * lower index with the same slideshow, slide and final callback.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class AnnotationDeleteCallback implements Callback {
    final AnnotationSyncManager manager;
    final String slideshowId;
    final String slideId;
    final CompletionCallback callback;

    AnnotationDeleteCallback(AnnotationSyncManager manager, String slideshowId, String slideId, CompletionCallback callback) {
        this.manager = manager;
        this.slideshowId = slideshowId;
        this.slideId = slideId;
        this.callback = callback;
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        manager.advanceAnnotation(slideshowId, slideId, callback);
    }

    @Override
    public final void success(Object o, Response response) {
        manager.advanceAnnotation(slideshowId, slideId, callback);
    }
}
