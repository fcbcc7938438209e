/*
 * Handles the OK button of the import result dialog. It sets the activity's result code to 100,
 * the same code used when the import had no failures, and then finishes the activity.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.DialogInterface;

final class ImportResultDialogListener implements DialogInterface.OnClickListener {
    final ImportTask task;

    ImportResultDialogListener(ImportTask importTask) {
        this.task = importTask;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.task.activity.setResult(100);
        this.task.activity.finish();
    }
}
