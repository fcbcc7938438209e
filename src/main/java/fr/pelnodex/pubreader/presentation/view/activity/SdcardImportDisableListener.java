/*
 * Handles the storage dialog button that turns off SD card use for import. It stores false under
 * the storage_use_sdcard_for_import preference, then lets the splash flow continue through the
 * runnable's callback.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

final class SdcardImportDisableListener implements DialogInterface.OnClickListener {
    final StorageDialogRunnable dialogRunnable;

    SdcardImportDisableListener(StorageDialogRunnable storageDialogRunnable) {
        this.dialogRunnable = storageDialogRunnable;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // commit() is synchronous, so the setting is saved before onSplashFinished() runs.
        PreferenceManager.getDefaultSharedPreferences(this.dialogRunnable.activity.getApplicationContext()).edit().putBoolean("storage_use_sdcard_for_import", false).commit();
        // The callback runs whether or not the write succeeded, since commit()'s result is not
        // checked.
        this.dialogRunnable.callback.onSplashFinished();
    }
}
