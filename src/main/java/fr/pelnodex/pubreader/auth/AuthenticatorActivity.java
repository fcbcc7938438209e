/*
 * Sign-in form the system opens when an account of the app is added. The keyboard's editor action
 * and the sign-in button both lead to attemptLogin, which blocks a second submission, shows a
 * progress dialog that cannot be dismissed and starts AuthManager.authenticate with a
 * LoginResultListener. onAuthenticationResult turns success into the account manager's result and
 * closes the screen, and turns failure into a short message.
 */
package fr.pelnodex.pubreader.auth;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.samirediteur.isamir.R;

/**
 * The sign-in screen that the system opens to add an account of the app (AccountAuthenticator).
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {

    static final String TAG = AuthenticatorActivity.class.getSimpleName();

    ProgressDialog progressDialog;
    private EditText usernameField;
    private EditText passwordField;
    /**
     * While true, further taps and editor actions are ignored, so only one request runs at a time.
     */
    private boolean loginInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_login);
        usernameField = (EditText) findViewById(R.id.username_edt);
        passwordField = (EditText) findViewById(R.id.password_edt);
        passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));
        findViewById(R.id.sign_in_button).setOnClickListener(new LoginClickListener(this));
        // Accounts are created and passwords reset from the shelf, not from here.
        findViewById(R.id.create_account_button).setVisibility(View.GONE);
        findViewById(R.id.forgotten_password_link).setVisibility(View.GONE);
        // Not cancelable, so the back key cannot hide it while the server request is running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.shelf_auth_dialog_login_in_progress));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    static void attemptLogin(AuthenticatorActivity activity) {
        if (activity.loginInProgress) {
            return;
        }
        setLoginInProgress(activity, true);
        activity.progressDialog.show();
        // The fields are read at the moment of the request; empty fields are sent as empty
        // strings.
        AuthManager.getInstance(activity).authenticate(activity.usernameField.getText().toString(),
                activity.passwordField.getText().toString(), new LoginResultListener(activity));
    }

    static void setLoginInProgress(AuthenticatorActivity activity, boolean inProgress) {
        activity.loginInProgress = inProgress;
    }

    void onAuthenticationResult(boolean success) {
        if (!success) {
            // Every failure shows the same generic message whatever the AuthError was, and the
            // form stays open for another try.
            Toast.makeText(this, R.string.shelf_auth_error_unknown_error, Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle result = new Bundle();
        // The name comes from the stored account name, which onUserAuthenticated records before it
        // reports success.
        result.putString(AccountManager.KEY_ACCOUNT_NAME, AuthManager.getInstance(this).getLogin());
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, AuthManager.ACCOUNT_TYPE);
        // AccountAuthenticatorActivity hands this bundle to the caller that asked to add the
        // account when the activity finishes; the same data also goes into the activity result.
        setAccountAuthenticatorResult(result);
        setResult(RESULT_OK, new Intent().putExtras(result));
        finish();
    }
}
