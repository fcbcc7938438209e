/*
 * Signs a user in and keeps the device's account state consistent with the result. Online,
 * authenticate fetches the editor key and then the user details through EditorKeyListener and
 * UserResultListener, which call back into onUserAuthenticated or fail. Offline, login checks the
 * stored user's password hash instead. Success stores the user locally, registers or updates the
 * Android account with the password and token, records the account name and requests a sync. The
 * singleton holds the authenticated and offline flags, and logout resets them along with the
 * accounts, the stored name and the web service's credentials.
 */
package fr.pelnodex.pubreader.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.core.sync.SyncHelper;
import fr.pelnodex.pubreader.data.dao.SqliteLibraryDao;
import fr.pelnodex.pubreader.data.entity.UserEntity;
import fr.pelnodex.pubreader.data.net.api.ApiService;
import fr.pelnodex.pubreader.domain.model.UserAccount;
import fr.pelnodex.pubreader.storage.AccountPrefs;
import fr.pelnodex.pubreader.storage.NetworkUtils;

/**
 * Signs the user in against the back office and keeps the Android account of the app in step.
 */
public class AuthManager {

    static final String TAG = AuthManager.class.getSimpleName();
    /**
     * Every AccountManager lookup here uses this type: onUserAuthenticated creates accounts with
     * it and logout removes all accounts of it.
     */
    public static final String ACCOUNT_TYPE = "com.samirediteur.isamir";

    /**
     * Process-wide singleton; the no-argument getInstance returns null until getInstance(Context)
     * has run once.
     */
    private static AuthManager instance;

    /**
     * The application context, so the singleton does not keep alive the activity that first
     * created it.
     */
    private final Context context;
    /**
     * Set only after a successful server check and cleared by fail and logout; an offline login
     * leaves it as it was.
     */
    private boolean authenticated;
    /**
     * True only after login succeeded against the stored user with no network; a later server
     * sign-in or logout clears it.
     */
    private boolean offline;

    /**
     * Success carries the username, the token (null after an offline login) and a code that is
     * always 0 in this class.
     */
    public interface AuthCallback {
        void onAuthenticationSuccess(String userId, String token, int code);

        void onAuthenticationFailed(AuthError error);
    }

    public enum AuthError {
        INVALID_TOKEN, SERVER_UNREACHABLE, SERVER_ERROR, UNAUTHORIZED, FORBIDDEN, UNKNOWN_ERROR, BAD_PASSWORD, UNKNOWN_USERNAME;

        /** The server rejected the credentials themselves, so sending them again cannot help. */
        public boolean isRejectedCredentials() {
            return this == UNAUTHORIZED || this == UNKNOWN_USERNAME || this == BAD_PASSWORD;
        }
    }

    private AuthManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads cannot both see null and build two instances; any context
     * passed after the first call is ignored.
     */
    public static synchronized AuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthManager(context);
        }
        return instance;
    }

    public static AuthManager getInstance() {
        return instance;
    }

    /**
     * Checks the credentials with the server: the editor key first (the credentials are sent
     * encrypted with it), then GET /user. A null callback is allowed.
     */
    public void authenticate(final String login, final String password, final AuthCallback callback) {
        // The chain continues in EditorKeyListener and then UserResultListener, and it always ends
        // in onUserAuthenticated or fail.
        ServiceLocator.getWebService().fetchEditorKey(new EditorKeyListener(this, login, password, callback));
    }

    /**
     * Fetches the editor key alone, for credentials that come encrypted from the server (the
     * sign-up page's redirect).
     */
    public void fetchEditorKey() {
        // With a null login, EditorKeyListener stores the key and stops, and its errors are
        // reported to no one.
        ServiceLocator.getWebService().fetchEditorKey(new EditorKeyListener(this, null, null, null));
    }

    /**
     * Like authenticate, but without a network the stored user is checked against the password.
     */
    public void login(final String login, final String password, final AuthCallback callback) {
        // Online, the server decides; the stored password hash is consulted only when the device
        // has no connection.
        if (NetworkUtils.isOnline(context)) {
            authenticate(login, password, callback);
            return;
        }
        UserAccount user = ServiceLocator.getUserRepository().getUserByLogin(login);
        if (user == null) {
            // On this path the callback is called directly, so it must be non-null here, unlike in
            // authenticate.
            callback.onAuthenticationFailed(AuthError.UNKNOWN_USERNAME);
        } else if (!user.checkPassword(password)) {
            callback.onAuthenticationFailed(AuthError.BAD_PASSWORD);
        } else {
            // authenticated is left untouched, so callers tell an offline session apart through
            // isOffline.
            offline = true;
            AccountPrefs.setAccountName(context, login);
            callback.onAuthenticationSuccess(login, null, 0);
        }
    }

    public void logout() {
        // removeAccount runs asynchronously with no callback, so the accounts may still exist for
        // a moment after logout returns.
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
            accountManager.removeAccount(account, null, null);
        }
        AccountPrefs.setAccountName(context, null);
        ServiceLocator.getWebService().clearCredentials();
        authenticated = false;
        offline = false;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public boolean isLoggedIn() {
        // Based on the stored account name rather than on the authenticated flag, so it is also
        // true after an offline login.
        return getLogin() != null;
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * Accounts are made on the back office's web page (CreateAccountActivity), not in the sign-in
     * form.
     */
    public boolean supportsRegistration() {
        return false;
    }

    public String getLogin() {
        return AccountPrefs.getAccountName(context);
    }

    /**
     * Final step of a successful server sign-in, called from UserResultListener with the password
     * kept from the form.
     */
    final void onUserAuthenticated(UserEntity user, String password, AuthCallback callback) {
        SqliteLibraryDao localData = new SqliteLibraryDao(context);
        // The user row is looked up by username, so a repeated sign-in updates the existing row
        // instead of inserting it again.
        if (localData.getUser(user.getUsername()) == null) {
            localData.insertUser(user);
        } else {
            localData.updateUser(user);
        }

        String token = ServiceLocator.getWebService().getAuthorization();
        AccountManager accountManager = AccountManager.get(context);
        Account account = new Account(user.getUsername(), ACCOUNT_TYPE);
        // addAccountExplicitly returns false when the account already exists, and only then is the
        // stored password replaced.
        if (!accountManager.addAccountExplicitly(account, password, null)) {
            accountManager.setPassword(account, password);
        }
        // The token is kept as user data under the auth-token key, and it is refreshed on every
        // sign-in.
        accountManager.setUserData(account, AccountManager.KEY_AUTHTOKEN, token);
        // The name is recorded before the callback runs, so the callback's code can read it back
        // through getLogin.
        AccountPrefs.setAccountName(context, user.getUsername());

        authenticated = true;
        offline = false;
        SyncHelper.requestManualSync(account, true);
        if (callback != null) {
            callback.onAuthenticationSuccess(user.getUsername(), token, 0);
        }
    }

    /**
     * Maps a status code from the web service to an AuthError; authenticated is cleared even when
     * no one is listening.
     */
    final void fail(int error, AuthCallback callback) {
        authenticated = false;
        if (callback == null) {
            return;
        }
        switch (error) {
            case 401:
                callback.onAuthenticationFailed(AuthError.UNAUTHORIZED);
                break;
            case 403:
                callback.onAuthenticationFailed(AuthError.FORBIDDEN);
                break;
            // 520 becomes SERVER_UNREACHABLE and -1 becomes UNKNOWN_ERROR, while any other code,
            // for example 500 or 404, falls to SERVER_ERROR. BAD_PASSWORD and UNKNOWN_USERNAME
            // come only from the offline path of login.
            case 520:
                callback.onAuthenticationFailed(AuthError.SERVER_UNREACHABLE);
                break;
            case -1:
                callback.onAuthenticationFailed(AuthError.UNKNOWN_ERROR);
                break;
            default:
                callback.onAuthenticationFailed(AuthError.SERVER_ERROR);
                break;
        }
    }
}
