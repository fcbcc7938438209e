/*
 * Waits for the splash delay, then decides what follows the splash screen. The storage settings
 * step is offered only when the "storage_settings_already_shown" preference is false and secondary
 * storage exists; in every other case it goes straight to the import or shelf step on the UI
 * thread.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import fr.pelnodex.pubreader.storage.StorageUtils;

final class SplashThread extends Thread
{
    final SplashScreenActivity activity;

    SplashThread(SplashScreenActivity splashScreenActivity)
    {
        activity = splashScreenActivity;
    }

    @Override
    public final void run()
    {
        try
        {
            synchronized (this)
            {
                // Waits on this thread's own monitor with a timeout; a notify or an interrupt ends
                // the wait early, and a splashDelay of 0 makes wait block until notified.
                wait(activity.splashDelay);
            }
        }
        catch (InterruptedException e)
        {
            // Interrupted: go on as if the delay had elapsed
        }
        finally
        {
            // Kept in finally so navigation happens even after an interrupt.
            if (!activity.preferences.getBoolean("storage_settings_already_shown",
                false))
            {
                if (!StorageUtils.hasSecondaryStorage(activity.getApplicationContext()))
                {
                    activity.runOnUiThread(new ImportOrShelfRunnable(activity));
                }
                else
                {
                    // The "already shown" flag is not set here; StorageSettingsCallback sets it
                    // once the storage step finishes.
                    SplashScreenActivity.postSplashCallback(activity,
                        new StorageSettingsCallback(this));
                }
            }
            else
            {
                activity.runOnUiThread(new ImportOrShelfRunnable(activity));
            }
        }
    }
}
