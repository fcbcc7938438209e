/*
 * Saves the remote slideshow at the manager's index as a new local record. The null argument is
 * passed where SlideshowUpdateStep passes the existing local id. It then continues with
 * pushSlideData using the same callback.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class SlideshowSaveStep implements CompletionCallback {
    final SlideshowSync manager;
    final CompletionCallback callback;

    SlideshowSaveStep(SlideshowSync manager, CompletionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onComplete() {
        ServiceLocator.getSlideshowRepository().save(
                ServiceLocator.getSlideshowRepository().fromWeb(manager.remoteSlideshows.get(manager.index), manager.bookId, manager.userId, null));
        manager.pushSlideData(this.callback);
    }
}
