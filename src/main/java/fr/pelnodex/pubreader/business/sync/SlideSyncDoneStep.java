/*
 * Forwards completion of the page upload pass to the callback that was given to syncSlideshow.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class SlideSyncDoneStep implements CompletionCallback {
    final SlideSyncStep parent;

    SlideSyncDoneStep(SlideSyncStep parent) {
        this.parent = parent;
    }

    @Override
    public final void onComplete() {
        parent.callback.onComplete();
    }
}
