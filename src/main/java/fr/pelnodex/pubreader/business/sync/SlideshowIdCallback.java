package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class SlideshowIdCallback implements Callback {
    // Captured context
    final SlideshowSync owner;
    final CompletionCallback callback;

    SlideshowIdCallback(SlideshowSync owner, CompletionCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void success(Object o, Response response) {
        // Get remote ID
        com.google.gson.JsonObject json = (com.google.gson.JsonObject) o;
        // The new remote ID is stored as the server ID, which pushSlideshow later treats as
        // already created.
        String sid = json.get("id").getAsString();

        // Set new ID in presentation
        owner.localSlideshows.get(owner.index).setServerId(sid);
        ServiceLocator.getSlideshowRepository().saveSlideshow(owner.localSlideshows.get(owner.index));

        // Chain upload call to start slideshow's slides batch
        owner.pushSlideshowFiles(callback);
    }

    @Override
    public final void failure(RetrofitError error) {
        // A failed create skips this presentation and moves to the next lower index.
        owner.stepBackPush(callback);
    }
}
