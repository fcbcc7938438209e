/*
 * Updates the existing local slideshow from the remote one at the manager's index, passing
 * currentLocal's id so that record is the one updated. It then continues with pushSlides(false)
 * using the same callback.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class SlideshowUpdateStep implements CompletionCallback {
    final SlideshowSync manager;
    final CompletionCallback callback;

    SlideshowUpdateStep(SlideshowSync manager, CompletionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onComplete() {
        ServiceLocator.getSlideshowRepository().update(
                ServiceLocator.getSlideshowRepository().fromWeb(manager.remoteSlideshows.get(manager.index), manager.bookId, manager.userId, manager.currentLocal.getId()));
        manager.pushSlides(false, callback);
    }
}
