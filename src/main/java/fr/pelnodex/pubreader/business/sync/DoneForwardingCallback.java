/*
 * Completion callback that passes completion straight to the wrapped callback, leaving the
 * SlideSyncManager it holds untouched; both fields are set once in the constructor.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class DoneForwardingCallback implements CompletionCallback {
    final SlideSyncManager owner;

    // Captured reference to original callback
    final CompletionCallback callback;

    DoneForwardingCallback(SlideSyncManager owner, CompletionCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onComplete() {
        callback.onComplete();
    }
}
