/*
 * Runs after the annotation pass of a full sync and starts the slideshow pass through
 * syncIfOnline, ending in FullSyncDone.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class FullSyncStep implements CompletionCallback {
    final TimestampCheckCallback parent;

    FullSyncStep(TimestampCheckCallback timestampCheckCallback) {
        this.parent = timestampCheckCallback;
    }

    @Override
    public final void onComplete() {
        this.parent.launcher.slideshowSync.syncIfOnline(new FullSyncDone(this));
    }
}
