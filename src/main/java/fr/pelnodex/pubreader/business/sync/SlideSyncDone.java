package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class SlideSyncDone implements CompletionCallback {
    final SlideSyncStep2 step;

    SlideSyncDone(SlideSyncStep2 slideSyncStep2) {
        this.step = slideSyncStep2;
    }

    @Override
    public final void onComplete() {
        // Completes the original caller after both passes.
        this.step.callback.onComplete();
    }
}
