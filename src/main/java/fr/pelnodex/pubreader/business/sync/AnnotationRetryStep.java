/*
 * Advances SlideSyncManager's walk over server slides after an annotation step. It decrements the
 * shared index, then completes the caller when cancelled or below 0, or else reconciles the next
 * slide with syncSlides.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class AnnotationRetryStep implements CompletionCallback {
    final SlideSyncManager manager;
    final CompletionCallback callback;

    AnnotationRetryStep(SlideSyncManager slideSyncManager, CompletionCallback runnable) {
        this.manager = slideSyncManager;
        this.callback = runnable;
    }

    @Override
    public final void onComplete() {
        this.manager.index--;
        if (this.manager.isCancelled() || this.manager.index < 0) {
            this.callback.onComplete();
        } else {
            this.manager.syncSlides(this.callback);
        }
    }
}
