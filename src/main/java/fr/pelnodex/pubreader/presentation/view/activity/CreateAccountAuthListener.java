/*
 * Handles the outcome of the login that follows account creation. Success simply closes the
 * account activity. Failure shows a short toast picked by the error kind and then closes it too.
 * Either way the activity ends, so the flow never stays on the sign-up screen.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.auth.AuthManager;

final class CreateAccountAuthListener implements AuthManager.AuthCallback {
    final CreateAccountActivity activity;

    CreateAccountAuthListener(CreateAccountActivity createAccountActivity) {
        this.activity = createAccountActivity;
    }

    @Override // fr.pelnodex.pubreader.auth.AuthManager.AuthCallback
    public final void onAuthenticationSuccess(String username, String token, int i) {
        this.activity.finish();
    }

    @Override // fr.pelnodex.pubreader.auth.AuthManager.AuthCallback
    public final void onAuthenticationFailed(AuthManager.AuthError authError) {
        // Each known error kind maps to its own message string, and any other enum value falls to
        // the generic unknown-error text.
        switch (authError) {
            case BAD_PASSWORD:
                // A duration of 0 is Toast.LENGTH_SHORT, and every branch uses it.
                Toast.makeText(this.activity, this.activity.getString(R.string.shelf_auth_error_invalid_password), 0).show();
                break;
            case UNKNOWN_USERNAME:
                Toast.makeText(this.activity, this.activity.getString(R.string.shelf_auth_error_unknown_username), 0).show();
                break;
            case FORBIDDEN:
                Toast.makeText(this.activity, this.activity.getString(R.string.shelf_auth_error_unauthorized), 0).show();
                break;
            case UNAUTHORIZED:
                Toast.makeText(this.activity, this.activity.getString(R.string.shelf_auth_error_bad_credentials), 0).show();
                break;
            case SERVER_UNREACHABLE:
                Toast.makeText(this.activity, this.activity.getString(R.string.shelf_auth_error_server_unreachable), 0).show();
                break;
            default:
                Toast.makeText(this.activity, this.activity.getString(R.string.shelf_auth_error_unknown_error), 0).show();
                break;
        }
        // Finishing after show() still leaves the toast visible, because the toast is queued by
        // the system rather than drawn in the activity's window.
        this.activity.finish();
    }
}
