/*
 * Drives sign-in, offline login and logout through AuthManager and AuthenticatorActivity against a
 * BackOfficeServer started before each test with one registered user and stopped after it. The
 * helpers authenticate and login clear the shared results list, call AuthManager with a Results
 * callback, and wait up to ten seconds until that callback has added the user id or an AuthError.
 * results.get(0) is therefore the answer to the latest call. Accounts are read back from
 * AccountManager by the app's account type.
 */
package fr.pelnodex.pubreader.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.samirediteur.isamir.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.data.dao.SqliteLibraryDao;
import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.testing.BackOffice;
import stubserver.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Account type of the app's accounts; the first test also uses it as the sync authority when
     * it checks for sync requests.
     */
    private static final String TYPE = "com.samirediteur.isamir";

    private Application app;
    private BackOfficeServer server;
    /**
     * Filled only by Results: a user id string on success, an AuthManager.AuthError on failure.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackOffice.start(app);
        // The one user every test signs in as; any other name is unknown to the server.
        server.addUser("lea", "mot-de-passe");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signingInStoresTheUserAndAddsTheAccount() {
        AuthenticatorActivity activity = Robolectric.setupActivity(AuthenticatorActivity.class);
        ((EditText) activity.findViewById(R.id.username_edt)).setText("lea");
        ((EditText) activity.findViewById(R.id.password_edt)).setText("mot-de-passe");
        // The click starts the sign-in; the activity finishing is what the wait below watches, and
        // its result code tells the outcome.
        activity.findViewById(R.id.sign_in_button).performClick();

        Await.until("the sign-in", 10000, activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Account account = new Account("lea", TYPE);
        // After a success, exactly one account of the type must exist, named after the login.
        assertArrayEquals(new Account[]{account}, accounts());
        assertEquals("mot-de-passe", AccountManager.get(app).getPassword(account));
        assertTrue(AuthManager.getInstance().isAuthenticated());
        assertNotNull(new SqliteLibraryDao(app).getUser("lea"));
        // A sync request recorded for the new account under the account type shows that sign-in
        // also starts the account sync.
        assertTrue(ShadowContentResolver.getStatus(account, TYPE).syncRequests > 0);
    }

    @Test
    public void aRefusedSignInReportsWhy() {
        // A wrong password that reaches the server is reported as UNAUTHORIZED and leaves no
        // account behind.
        authenticate("lea", "faux");
        assertEquals(AuthManager.AuthError.UNAUTHORIZED, results.get(0));
        assertEquals(0, accounts().length);
        assertFalse(AuthManager.getInstance().isAuthenticated());

        // With the server stopped, the same correct credentials fail as SERVER_UNREACHABLE
        // instead.
        server.stop();
        authenticate("lea", "mot-de-passe");
        assertEquals(AuthManager.AuthError.SERVER_UNREACHABLE, results.get(0));
    }

    @Test
    public void withoutANetworkTheStoredUserSignsIn() {
        // The online sign-in stores the user locally first; only then is the active network
        // removed, so login has to check the stored credentials.
        authenticate("lea", "mot-de-passe");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Offline, a wrong password gives BAD_PASSWORD, an unknown name gives UNKNOWN_USERNAME,
        // and the right pair succeeds with the user id and offline mode set.
        login("lea", "faux");
        assertEquals(AuthManager.AuthError.BAD_PASSWORD, results.get(0));
        login("noe", "mot-de-passe");
        assertEquals(AuthManager.AuthError.UNKNOWN_USERNAME, results.get(0));
        login("lea", "mot-de-passe");
        assertEquals("lea", results.get(0));
        assertTrue(AuthManager.getInstance().isOffline());
    }

    @Test
    public void loggingOutRemovesTheAccount() {
        authenticate("lea", "mot-de-passe");
        assertEquals(1, accounts().length);

        AuthManager.getInstance().logout();

        assertEquals(0, accounts().length);
        assertFalse(AuthManager.getInstance().isAuthenticated());
        assertFalse(AuthManager.getInstance().isLoggedIn());
        // After logout the web service returns no book list.
        assertNull(ServiceLocator.getWebService().getBooks());
    }

    private Account[] accounts() {
        return AccountManager.get(app).getAccountsByType(TYPE);
    }

    private void authenticate(String login, String password) {
        // Cleared first so that an answer from an earlier call cannot end the wait.
        results.clear();
        AuthManager.getInstance().authenticate(login, password, new Results());
        Await.until("the answer", 10000, () -> !results.isEmpty());
    }

    private void login(String login, String password) {
        results.clear();
        AuthManager.getInstance().login(login, password, new Results());
        Await.until("the answer", 10000, () -> !results.isEmpty());
    }

    /**
     * Puts each callback answer into the shared list; the token and code of a success are ignored.
     */
    private final class Results implements AuthManager.AuthCallback {
        @Override
        public void onAuthenticationSuccess(String userId, String token, int code) {
            results.add(userId);
        }

        @Override
        public void onAuthenticationFailed(AuthManager.AuthError error) {
            results.add(error);
        }
    }
}
