package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

/**
 * Last step for each presentation during a pull. It moves to the next lower index, or completes
 * the original callback when the walk is finished or cancelled.
 */
final class SlideshowRetryCallback implements CompletionCallback {
    // Captured reference to original callback
    final SlideshowDoneCallback parent;

    SlideshowRetryCallback(SlideshowDoneCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onComplete() {
        // Decrement counter to get next presentation
        parent.owner.index--;

        // Check if that counter is finished
        if (parent.owner.isCancelled() == false && parent.owner.index >= 0) {
            parent.owner.pullSlideshow(parent.callback);
        } else {
            // We've processed all presentations. Chain callback to notify parent
            // process.
            parent.callback.onComplete();
        }
    }
}
