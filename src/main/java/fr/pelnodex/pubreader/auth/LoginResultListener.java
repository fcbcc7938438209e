/*
 * Receives the login outcome from AuthManager. Success and failure take the same path: dismiss the
 * activity's progress dialog, clear its login-in-progress flag, then pass a true or false result
 * to the activity. The strings and code that come with a success are not used here.
 */
package fr.pelnodex.pubreader.auth;

final class LoginResultListener
        implements AuthManager.AuthCallback {
    final AuthenticatorActivity activity;

    LoginResultListener(AuthenticatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAuthenticationSuccess(String first, String second, int code) {
        this.activity.progressDialog.dismiss();
        AuthenticatorActivity.setLoginInProgress(this.activity, false);
        this.activity.onAuthenticationResult(true);
    }

    @Override
    public final void onAuthenticationFailed(AuthManager.AuthError error) {
        this.activity.progressDialog.dismiss();
        AuthenticatorActivity.setLoginInProgress(this.activity, false);
        this.activity.onAuthenticationResult(false);
    }
}
