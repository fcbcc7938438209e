/*
 * Ends the splash storage step by storing "storage_settings_already_shown" as true, so
 * SplashThread skips the step on later launches, and then starts the import or shelf step.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

final class StorageSettingsCallback implements SplashScreenActivity.SplashCallback
{
    final SplashThread thread;

    StorageSettingsCallback(SplashThread parent)
    {
        thread = parent;
    }

    @Override
    public final void onSplashFinished()
    {
        // apply() writes asynchronously, so startImportOrShelf runs without waiting for the disk
        // write.
        thread.activity.preferences.edit()
            .putBoolean(
                "storage_settings_already_shown",
                true)
            .apply();

        SplashScreenActivity.startImportOrShelf(thread.activity);
    }
}
