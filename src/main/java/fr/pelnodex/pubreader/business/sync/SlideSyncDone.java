/*
 * Completes the callback held by RemoteSlideSyncStep when that step's work ends, and does nothing
 * else.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class SlideSyncDone implements CompletionCallback {
    final RemoteSlideSyncStep step;

    SlideSyncDone(RemoteSlideSyncStep remoteSlideSyncStep) {
        this.step = remoteSlideSyncStep;
    }

    @Override
    public final void onComplete() {
        this.step.callback.onComplete();
    }
}
