/*
 * Runs after the slideshow detail fetch in SlideOrderPushStep's fromStart branch. It steps the
 * pull back with the outer callback.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class SlideOrderDoneStep implements CompletionCallback {
    final SlideOrderPushStep parent;

    SlideOrderDoneStep(SlideOrderPushStep parent) {
        this.parent = parent;
    }

    @Override
    public final void onComplete() {
        parent.manager.stepBackPull(parent.callback);
    }
}
