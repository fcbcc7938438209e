/*
 * Handles the Yes button of the storage dialog by storing "storage_use_sdcard_for_import" as true
 * in the default shared preferences, then ending the splash step through the dialog's callback.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

final class StorageYesListener implements DialogInterface.OnClickListener
{
    final StorageDialogRunnable dialogRunnable;

    StorageYesListener(StorageDialogRunnable runnable)
    {
        dialogRunnable = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                              int which)
    {
        // commit() writes synchronously, so the value is on disk before the callback below runs
        // and starts the next screen.
        PreferenceManager.getDefaultSharedPreferences(dialogRunnable.activity.getApplicationContext())
            .edit()
            .putBoolean(
                "storage_use_sdcard_for_import",
                true)
            .commit();

        dialogRunnable.callback.onSplashFinished();
    }
}
