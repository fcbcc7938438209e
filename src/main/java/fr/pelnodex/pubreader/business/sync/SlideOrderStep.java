/*
 * Sends the current local slideshow to the server with updateSlideshow once the previous step
 * completes. SlideOrderDeleteCallback then chooses between pushing slides and stepping the pull
 * back.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class SlideOrderStep implements CompletionCallback {
    final SlideshowSync manager;
    final CompletionCallback callback;

    SlideOrderStep(SlideshowSync manager, CompletionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onComplete() {
        ServiceLocator.getWebService().updateSlideshow(manager.bookId, manager.currentLocal, new SlideOrderDeleteCallback(this));
    }
}
