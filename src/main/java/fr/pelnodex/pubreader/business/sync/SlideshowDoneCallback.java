/*
 * Completion step that, once slide sync for the current slideshow ends, reloads its remote slide
 * order via fetchSlideshowDetail; SlideshowRetryCallback then advances to the next slideshow.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class SlideshowDoneCallback implements CompletionCallback {
    // Captured context
    final SlideshowSync owner;
    final CompletionCallback callback;

    SlideshowDoneCallback(SlideshowSync owner, CompletionCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onComplete() {
        owner.fetchSlideshowDetail(new SlideshowRetryCallback(this));
    }
}
