/*
 * Retries login with the given credentials until the auth manager reports it is authenticated or
 * the activity sets loginCancelled, pausing 5 seconds between attempts. It blocks its thread while
 * sleeping, so running it on the UI thread would freeze the UI.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import fr.pelnodex.pubreader.business.ServiceLocator;

final class SyncWaitRunnable implements Runnable
{
    final ShelfActivity activity;
    final String login;
    final String password;

    SyncWaitRunnable(ShelfActivity shelfActivity,
                     String email,
                     String pwd)
    {
        activity = shelfActivity;
        login = email;
        password = pwd;
    }

    @Override
    public final void run()
    {
        // Retry the login every 5 seconds until it succeeds or is cancelled
        while (!activity.loginCancelled &&
            !ServiceLocator.getAuthManager().isAuthenticated())
        {
            // No callback is passed, so success is observed only through isAuthenticated in the
            // loop condition.
            ServiceLocator.getAuthManager()
                .authenticate(
                    login,
                    password,
                    null);
            try
            {
                // An interrupt does not stop the loop; the exception is printed and the conditions
                // are checked again straight away.
                Thread.sleep(5000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
}
