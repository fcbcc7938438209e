/*
 * Ignores both authentication outcomes, so it can be passed wherever an AuthManager.AuthCallback
 * is required but no reaction to the result is wanted.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import fr.pelnodex.pubreader.auth.AuthManager;

final class LoggingAuthCallback implements AuthManager.AuthCallback
{
    final ShelfActivity activity;

    LoggingAuthCallback(ShelfActivity shelfActivity)
    {
        activity = shelfActivity;
    }

    @Override
    public final void onAuthenticationSuccess(String googleId,
                      String token,
                      int expiry)
    {
        // Nothing to do
    }

    @Override
    public final void onAuthenticationFailed(AuthManager.AuthError error)
    {
        // Nothing to do
    }
}
