/*
 * Final step of a full sync: after the slideshow pass it dismisses the progress dialog, completes
 * the caller and clears the cancelled flag on both syncers, so a later sync starts uncancelled.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.callback.CompletionCallback;

final class FullSyncDone implements CompletionCallback {
    final FullSyncStep step;

    FullSyncDone(FullSyncStep fullSyncStep) {
        this.step = fullSyncStep;
    }

    @Override
    public final void onComplete() {
        this.step.parent.launcher.progressDialog.dismiss();
        this.step.parent.callback.onComplete();
        this.step.parent.launcher.annotationSync.setCancelled(false);
        this.step.parent.launcher.slideshowSync.setCancelled(false);
    }
}
