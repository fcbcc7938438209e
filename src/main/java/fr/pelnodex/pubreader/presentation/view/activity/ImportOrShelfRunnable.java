/*
 * Wraps the static SplashScreenActivity.startImportOrShelf call for one splash activity in a
 * Runnable, so the call can be handed over now and run later.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

/**
 * Runs the splash's import-or-shelf step on the UI thread, since it starts and finishes activities.
 */
final class ImportOrShelfRunnable implements Runnable
{
    /**
     * The activity whose step is run, held from construction on.
     */
    final SplashScreenActivity activity;

    ImportOrShelfRunnable(SplashScreenActivity splashScreenActivity)
    {
        activity = splashScreenActivity;
    }

    @Override
    public final void run()
    {
        SplashScreenActivity.startImportOrShelf(activity);
    }
}
