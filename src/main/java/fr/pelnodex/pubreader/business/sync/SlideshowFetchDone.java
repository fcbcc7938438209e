/*
 * Starts the pull pass once the slideshow list fetch is done. It sets the manager's index to the
 * last remote slideshow, or to -1 when the list is null. For example, 5 slideshows start the index
 * at 4.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class SlideshowFetchDone implements CompletionCallback {
    final SlideshowListFetchCallback fetchCallback;

    SlideshowFetchDone(SlideshowListFetchCallback fetchCallback) {
        this.fetchCallback = fetchCallback;
    }

    @Override
    public final void onComplete() {
        fetchCallback.manager.index = fetchCallback.manager.remoteSlideshows != null ? fetchCallback.manager.remoteSlideshows.size() - 1 : -1;
        fetchCallback.manager.pullSlideshow(new SlideshowStepDone(this));
    }
}
