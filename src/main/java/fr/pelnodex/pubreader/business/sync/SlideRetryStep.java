/*
 * Continues SlideSyncManager's walk over server slides after fetchAnnotations' remap. The shared
 * index drops by one; the walk ends in the caller when cancelled or below 0, and otherwise
 * syncSlides handles the next slide.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class SlideRetryStep implements CompletionCallback {
    final SlideSyncManager manager;
    final CompletionCallback callback;

    SlideRetryStep(SlideSyncManager slideSyncManager, CompletionCallback runnable) {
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
