/*
 * Signs the user in through AuthManager, waits for the callback, then runs SyncHelper.performSync
 * for that account on its own thread while the test thread idles the main looper. It returns once
 * the sync thread ends, so the user's books are stored by then.
 */
package fr.pelnodex.pubreader.testing;

import android.accounts.Account;
import android.app.Application;
import android.content.SyncResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import fr.pelnodex.pubreader.auth.AuthManager;
import fr.pelnodex.pubreader.core.sync.SyncHelper;

/**
 * Signs a user in through AuthManager, then runs the account sync as the sync adapter would (on a
 * background thread, the main looper idling), so that the user's books are in the database.
 */
public final class SyncedUser {

    private SyncedUser() {
    }

    public static void signInAndSync(Application application, String login, String password) {
        // Collects the callback's single answer: the user id on success or the AuthError on
        // failure.
        List<Object> answer = new ArrayList<>();
        AuthManager.getInstance().authenticate(login, password, new AuthManager.AuthCallback() {
            @Override
            public void onAuthenticationSuccess(String userId, String token, int code) {
                answer.add(userId);
            }

            @Override
            public void onAuthenticationFailed(AuthManager.AuthError error) {
                answer.add(error);
            }
        });
        Await.until("the sign-in", 10000, () -> !answer.isEmpty());
        // Success is taken to mean the returned user id equals the login; otherwise the AuthError,
        // or the other id, goes into the failure message.
        if (!login.equals(answer.get(0))) {
            throw new AssertionError("sign-in failed: " + answer.get(0));
        }
        // The sync runs off the test thread, because Await must keep idling the main looper for
        // anything the sync posts there.
        Thread sync = new Thread(() -> {
            try {
                new SyncHelper(application).performSync(new Account(login, AuthManager.ACCOUNT_TYPE), new SyncResult(), 3);
            } catch (IOException e) {
                // An IOException ends the sync thread unchecked; the wait below sees only that the
                // thread stopped.
                throw new IllegalStateException(e);
            }
        });
        sync.start();
        // Up to 20 s, twice the sign-in timeout.
        Await.until("the sync", 20000, () -> !sync.isAlive());
    }
}
