/*
 * Completion step that advances a SlideSyncManager walk by decrementing the shared index and
 * running syncNext for the new position.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class ShelfStepCallback implements CompletionCallback {
    final SlideSyncManager owner;

    // Captured reference to original callback
    final CompletionCallback callback;

    ShelfStepCallback(SlideSyncManager owner, CompletionCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onComplete() {
        // Chain next item
        owner.index--;

        // The walk runs down to 0: index 1 becomes 0 and syncs, index 0 becomes -1 and the outer
        // callback fires; cancellation also ends it.
        if (owner.isCancelled() == false && owner.index >= 0) {
            owner.syncNext(callback);
        } else {
            callback.onComplete();
        }
    }
}
