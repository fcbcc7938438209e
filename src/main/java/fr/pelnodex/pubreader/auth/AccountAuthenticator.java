/*
 * Android account authenticator for this app's accounts. addAccount returns no result of its own:
 * it hands back an intent for AuthenticatorActivity, and the system starts that activity to carry
 * out the sign-in. getAuthToken does not ask a server for a token. It reads one already stored in
 * the account's user data. The remaining operations return null.
 */
package fr.pelnodex.pubreader.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AccountAuthenticator extends AbstractAccountAuthenticator {
    private static final String TAG = "i";
    private final AccountManager accountManager;
    private Context context;


    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
        accountManager = AccountManager.get(this.context);
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(context, AuthenticatorActivity.class);
        // The caller's response object rides along in the intent under the standard key that
        // account authenticator activities read.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        // The token is read from the account's user data under the KEY_AUTHTOKEN name, not from
        // AccountManager's auth-token cache. If nothing was stored, the result bundle carries a
        // null token.
        String token = accountManager.getUserData(account, AccountManager.KEY_AUTHTOKEN);

        final Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        // The reported account type is the app's own account type.
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.samirediteur.isamir");
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }
}
