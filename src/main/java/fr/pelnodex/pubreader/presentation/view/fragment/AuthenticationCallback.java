/*
 * Handles the result of a sign-in request started by LoginDialogFragment.signIn: it retries failed
 * attempts, then restores the dialog's controls. On failure it calls authenticate again with the
 * same credentials and passes itself as the callback, so one attempt counter is shared across the
 * whole chain of retries. It shows a toast chosen by error type only when the retries run out or
 * the error marks the credentials as rejected.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.widget.Toast;

import com.samirediteur.isamir.R;
import fr.pelnodex.pubreader.auth.AuthManager;

final class AuthenticationCallback implements AuthManager.AuthCallback {
    final LoginDialogFragment fragment;
    final String password;
    /**
     * Counts retries left, not total attempts. Starting at 5, the first request plus up to five
     * retries gives at most six calls to authenticate before an error is shown.
     */
    int remainingAttempts = 5;
    final String username;

    AuthenticationCallback(LoginDialogFragment loginDialogFragment, String str, String str2) {
        this.fragment = loginDialogFragment;
        this.username = str;
        this.password = str2;
    }

    @Override
    public final void onAuthenticationSuccess(String str, String str2, int i) {
        // Undoes what signIn locked (the disabled button and the progress dialog), then closes the
        // login dialog itself.
        this.fragment.signInButton.setEnabled(true);
        this.fragment.progressDialog.dismiss();
        this.fragment.dismiss();
    }

    @Override
    public final void onAuthenticationFailed(AuthManager.AuthError authError) {
        // Retry silently until the attempts are used up, unless the credentials were rejected,
        // then report the error
        if (this.remainingAttempts > 0 && !authError.isRejectedCredentials()) {
            this.remainingAttempts--;
            AuthManager.getInstance().authenticate(this.username, this.password, this);
            return;
        }
        // Each listed error maps to its own message, and any other value falls through to the
        // generic unknown-error text.
        switch (authError) {
            case UNAUTHORIZED:
                Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.shelf_auth_error_bad_credentials), Toast.LENGTH_SHORT).show();
                break;
            case UNKNOWN_USERNAME:
                Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.shelf_auth_error_unknown_username), Toast.LENGTH_SHORT).show();
                break;
            case BAD_PASSWORD:
                Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.shelf_auth_error_invalid_password), Toast.LENGTH_SHORT).show();
                break;
            case FORBIDDEN:
                Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.shelf_auth_error_unauthorized), Toast.LENGTH_SHORT).show();
                break;
            case SERVER_UNREACHABLE:
                Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.shelf_auth_error_server_unreachable), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.shelf_auth_error_unknown_error), Toast.LENGTH_SHORT).show();
                break;
        }
        this.fragment.signInButton.setEnabled(true);
        this.fragment.progressDialog.dismiss();
    }
}
