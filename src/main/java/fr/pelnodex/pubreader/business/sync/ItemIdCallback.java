/*
 * Handles the reply to posting one annotation item. On success it copies the "id" member of the
 * JSON body into the item's server id and persists it with an update. Both outcomes call
 * stepBackPush, so a failed post does not halt the push. The item is held directly instead of
 * being looked up by index.
 */
package fr.pelnodex.pubreader.business.sync;

import com.google.gson.JsonObject;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;
import fr.pelnodex.pubreader.domain.model.Annotation;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class ItemIdCallback implements Callback {
    final AnnotationSync manager;
    final Annotation item;
    final CompletionCallback callback;

    ItemIdCallback(AnnotationSync manager, Annotation item, CompletionCallback callback) {
        this.manager = manager;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void success(Object o, Response response) {
        JsonObject json = (JsonObject)o;
        item.setServerId(json.get("id").getAsString());
        ServiceLocator.getAnnotationRepository().update(item);
        this.manager.stepBackPush(callback);
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        this.manager.stepBackPush(callback);
    }
}
