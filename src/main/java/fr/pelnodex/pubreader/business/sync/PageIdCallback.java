/*
 * Handles the reply to a page upload started by syncPage. On success it stores the returned "id"
 * as the server id of the page at the manager's index and persists it. Both outcomes call
 * advanceSlide, which continues the syncPages pass.
 */
package fr.pelnodex.pubreader.business.sync;

import com.google.gson.JsonObject;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class PageIdCallback implements Callback {
    final AnnotationSyncManager manager;
    final CompletionCallback callback;

    PageIdCallback(AnnotationSyncManager manager, CompletionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void success(Object o, Response response) {
        JsonObject json = (JsonObject) o;
        // This must happen before advanceSlide, which decrements the index the lookup relies on.
        this.manager.pages.get(this.manager.index).setServerId(json.get("id").getAsString());
        ServiceLocator.getAnnotationRepository().update(this.manager.pages.get(this.manager.index));
        this.manager.advanceSlide(this.callback);
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        this.manager.advanceSlide(this.callback);
    }
}
