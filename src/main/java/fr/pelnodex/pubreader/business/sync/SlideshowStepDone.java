/*
 * Ends the pull pass by calling the callback held by the original list fetch callback.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class SlideshowStepDone implements CompletionCallback {
    final SlideshowFetchDone parent;

    SlideshowStepDone(SlideshowFetchDone parent) {
        this.parent = parent;
    }

    @Override
    public final void onComplete() {
        parent.fetchCallback.callback.onComplete();
    }
}
