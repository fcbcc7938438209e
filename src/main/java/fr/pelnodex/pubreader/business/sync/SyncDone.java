/*
 * Ends the annotation sync that AnnotationListCallback started, completing that callback's caller
 * once the pull pass is done.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class SyncDone implements CompletionCallback {
    final AnnotationListDone listDone;

    SyncDone(AnnotationListDone annotationListDone) {
        this.listDone = annotationListDone;
    }

    @Override
    public final void onComplete() {
        this.listDone.parent.callback.onComplete();
    }
}
