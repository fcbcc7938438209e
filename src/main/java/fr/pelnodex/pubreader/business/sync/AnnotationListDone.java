/*
 * Bridges the push pass to the pull pass: once pushing ends, the shared index is reset to the last
 * web annotation and pulling starts, ending in SyncDone.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class AnnotationListDone implements CompletionCallback {
    final AnnotationListCallback parent;

    AnnotationListDone(AnnotationListCallback listCallback) {
        this.parent = listCallback;
    }

    @Override
    public final void onComplete() {
        this.parent.syncer.index = this.parent.syncer.webAnnotations.size() - 1;
        this.parent.syncer.pullAnnotation(new SyncDone(this));
    }
}
