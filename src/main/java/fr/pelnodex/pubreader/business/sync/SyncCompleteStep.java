/*
 * Forwards completion of the syncPages pass to the caller's callback without touching the
 * manager's state.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class SyncCompleteStep implements CompletionCallback {
    final AnnotationSyncManager manager;
    final CompletionCallback callback;

    SyncCompleteStep(AnnotationSyncManager manager, CompletionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onComplete() {
        callback.onComplete();
    }
}
