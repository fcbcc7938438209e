/*
 * Handles the negative button of the full-sync progress dialog. It marks both syncers cancelled
 * and shows a new indeterminate dialog with the second-stage texts. That dialog cannot be
 * cancelled by back or outside touches and stays until FullSyncDone dismisses it.
 */
package fr.pelnodex.pubreader.business.sync;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.samirediteur.isamir.R;

final class SyncRetryListener implements DialogInterface.OnClickListener {
    final TimestampCheckCallback parent;

    SyncRetryListener(TimestampCheckCallback timestampCheckCallback) {
        this.parent = timestampCheckCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.parent.launcher.annotationSync.setCancelled(true);
        this.parent.launcher.slideshowSync.setCancelled(true);
        // The field is replaced so that FullSyncDone, which dismisses launcher.progressDialog,
        // closes this new dialog.
        this.parent.launcher.progressDialog = new ProgressDialog(this.parent.launcher.context);
        this.parent.launcher.progressDialog.setTitle(this.parent.launcher.context.getString(R.string.synchronization_second_title));
        this.parent.launcher.progressDialog.setMessage(this.parent.launcher.context.getString(R.string.synchronization_second_message));
        this.parent.launcher.progressDialog.setIndeterminate(true);
        this.parent.launcher.progressDialog.setCancelable(false);
        this.parent.launcher.progressDialog.setCanceledOnTouchOutside(false);
        this.parent.launcher.progressDialog.show();
    }
}
