package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles the result of deleting one slide on the server. On success the slide is persisted and its
 * annotations are removed.
 * Either outcome moves the batch on through skipCurrent.
 */
final class ShelfSyncCallback implements Callback {
    final SlideSyncManager owner;
    final CompletionCallback callback;

    ShelfSyncCallback(SlideSyncManager owner, CompletionCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * A failed request does not stop the batch: the item is passed over.
     */
    @Override
    public final void failure(RetrofitError error) {
        // Skip this item
        owner.skipCurrent(callback);
    }

    @Override
    public final void success(Object o, Response response) {
        // Update local entity's remote version data
        ServiceLocator.getSlideshowRepository().updateSlide(owner.currentItem);
        ServiceLocator.getAnnotationRepository().deleteBySlideId(owner.currentItem.getSlideId());

        // Chain remaining batch
        owner.skipCurrent(callback);
    }
}
