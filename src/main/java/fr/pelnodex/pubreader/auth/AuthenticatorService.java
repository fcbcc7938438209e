/*
 * Bound service through which the account manager reaches the app's authenticator; each bind
 * builds a new authenticator and returns its binder.
 */
package fr.pelnodex.pubreader.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the app's AccountAuthenticator (manifest: android.accounts.AccountAuthenticator).
 */
public class AuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new AccountAuthenticator(this).getIBinder();
    }
}
