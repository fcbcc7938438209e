/*
 * Shows a yes/no storage settings dialog unless a fragment tagged "fragment_storage_settings" is
 * already attached. Yes goes to StorageYesListener, which saves the sd card import preference and
 * then calls the splash callback; No goes to SdcardImportDisableListener. Both listeners receive
 * this runnable so they can reach its activity and callback.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.app.AlertDialog;

import com.samirediteur.isamir.R;

final class StorageDialogRunnable implements Runnable
{
    final SplashScreenActivity.SplashCallback callback;
    final SplashScreenActivity activity;

    StorageDialogRunnable(SplashScreenActivity splashScreenActivity,
                          SplashScreenActivity.SplashCallback splashCallback)
    {
        activity = splashScreenActivity;
        callback = splashCallback;
    }

    @Override
    public final void run()
    {
        // Skips the dialog when the storage settings fragment is already present, so the same
        // choice is not offered twice.
        if (activity.getFragmentManager()
            .findFragmentByTag("fragment_storage_settings") == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle(R.string.storage_setting_dialog_title);

            builder.setMessage(R.string.storage_setting_dialog_message);

            // Back and outside touches do not close the dialog, so the user has to pick one of the
            // two buttons.
            builder.setCancelable(false);

            builder.setPositiveButton(
                R.string.yes,
                new StorageYesListener(this));

            builder.setNegativeButton(
                R.string.no,
                new SdcardImportDisableListener(this));

            builder.show();
        }
    }
}
