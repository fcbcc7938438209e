/*
 * Receives the server's reply to uploading the page at the manager's current index. Success and
 * failure both continue the pass through advancePage.
 */
package fr.pelnodex.pubreader.business.sync;

import com.google.gson.JsonObject;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class AnnotationPushCallback implements Callback {
    final AnnotationSyncManager manager;
    final String slideshowId;
    final String slideId;
    final String slideServerId;
    final CompletionCallback callback;

    AnnotationPushCallback(AnnotationSyncManager manager, String slideshowId, String slideId, String slideServerId, CompletionCallback callback) {
        this.manager = manager;
        this.slideshowId = slideshowId;
        this.slideId = slideId;
        this.slideServerId = slideServerId;
        this.callback = callback;
    }

    @Override
    public final void success(Object o, Response response) {
        // The response body is expected to be a JSON object with an "id" member holding the new
        // server id.
        JsonObject json = (JsonObject)o;
        // This must run before advancePage, because advancePage decrements the shared index. The
        // update must target the page that was just sent.
        this.manager.pages.get(this.manager.index).setServerId(json.get("id").getAsString());
        ServiceLocator.getAnnotationRepository().update(this.manager.pages.get(this.manager.index));
        // Continues the pass with the same slide ids and final callback, so the next page is
        // handled in the same way.
        this.manager.advancePage(this.slideshowId, this.slideId, slideServerId, callback);
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        this.manager.advancePage(this.slideshowId, this.slideId, slideServerId, callback);
    }
}
