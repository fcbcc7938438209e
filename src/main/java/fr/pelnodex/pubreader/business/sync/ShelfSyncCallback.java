package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handles the result of sending one slide. On success the slide and its annotation are persisted.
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
        ServiceLocator.getAnnotationRepository().saveAnnotation(owner.currentItem.getAnnotation());

        // Chain remaining batch
        owner.skipCurrent(callback);
    }
}
