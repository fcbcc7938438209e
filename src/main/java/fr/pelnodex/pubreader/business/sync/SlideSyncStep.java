/*
 * Bridges syncSlideshow's delete pass to its upload pass. When the annotation deletes finish, it
 * points the shared index at the last page and starts uploadPage. SlideSyncDoneStep hands the
 * final completion to the caller.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class SlideSyncStep implements CompletionCallback {
    final AnnotationSyncManager manager;
    final String slideshowId;
    final String slideId;
    final String slideServerId;
    final CompletionCallback callback;

    SlideSyncStep(AnnotationSyncManager manager, String slideshowId, String slideId, String slideServerId, CompletionCallback callback) {
        this.manager = manager;
        this.slideshowId = slideshowId;
        this.slideId = slideId;
        this.slideServerId = slideServerId;
        this.callback = callback;
    }

    @Override
    public final void onComplete() {
        // The delete pass has used index over the annotations list, so it must be reset. With 4
        // pages the upload pass starts at 3.
        this.manager.index = this.manager.pages.size() - 1;
        this.manager.uploadPage(this.slideshowId, this.slideId, this.slideServerId, new SlideSyncDoneStep(this));
    }
}
