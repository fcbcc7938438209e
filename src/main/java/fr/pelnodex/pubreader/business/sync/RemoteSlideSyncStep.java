/*
 * Links the two passes of a slide sync. When the local pass completes, it rewinds the manager's
 * shared index to the end of the server list and starts the remote pass, which ends in
 * SlideSyncDone.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

import java.util.List;

final class RemoteSlideSyncStep implements CompletionCallback {
    final SlideSyncManager manager;
    /**
     * The server slides; only their size is read here.
     */
    final List slides;
    final CompletionCallback callback;

    RemoteSlideSyncStep(SlideSyncManager slideSyncManager, List list, CompletionCallback runnable) {
        this.manager = slideSyncManager;
        this.slides = list;
        this.callback = runnable;
    }

    @Override
    public final void onComplete() {
        // Second pass. index is reset to the last server slide, because the local pass has moved
        // it.
        this.manager.index = this.slides.size() - 1;
        this.manager.syncSlides(new SlideSyncDone(this));
    }
}
