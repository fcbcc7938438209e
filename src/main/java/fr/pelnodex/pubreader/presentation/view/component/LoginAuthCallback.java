package fr.pelnodex.pubreader.presentation.view.component;

import android.view.View;
import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.auth.AuthManager;

/**
 * Handles the result of one login attempt. Any failure other than rejected credentials is retried
 * with the same credentials before an error appears.
 */
final class LoginAuthCallback implements AuthManager.AuthCallback {

    final LoginView loginView;

    final String username;
    final String password;

    int remainingAttempts;

    LoginAuthCallback(LoginView loginView, String username, String password) {
        this.loginView = loginView;
        this.username = username;
        this.password = password;
        // With five silent retries, the error message appears on the sixth failure.
        remainingAttempts = 5;
    }

    @Override
    public final void onAuthenticationSuccess(final String username, final String token, final int userId) {
        loginView.loginButton.setEnabled(true);
        loginView.progressDialog.dismiss();
        // On success the whole login view is hidden. The token and user id are not used here.
        loginView.setVisibility(View.GONE);
    }

    @Override
    public final void onAuthenticationFailed(AuthManager.AuthError error) {
        final String message;

        // retry silently until the attempts are used up, unless the credentials were rejected
        if (remainingAttempts > 0 && !error.isRejectedCredentials()) {
            remainingAttempts--;
            // This callback is passed again so the counter carries across retries. Bad
            // credentials are not retried.
            AuthManager.getInstance().login(username, password, this);
            return;
        }
        switch (error) {
            case UNAUTHORIZED:
                message = loginView.getContext().getString(R.string.shelf_auth_error_bad_credentials);
                break;
            case UNKNOWN_USERNAME:
                message = loginView.getContext().getString(R.string.shelf_auth_error_unknown_username);
                break;
            case BAD_PASSWORD:
                message = loginView.getContext().getString(R.string.shelf_auth_error_invalid_password);
                break;
            case FORBIDDEN:
                message = loginView.getContext().getString(R.string.shelf_auth_error_unauthorized);
                break;
            case SERVER_UNREACHABLE:
                message = loginView.getContext().getString(R.string.shelf_auth_error_server_unreachable);
                break;
            default:
                message = loginView.getContext().getString(R.string.shelf_auth_error_unknown_error);
                break;
        }
        Toast.makeText(loginView.getContext(), message, Toast.LENGTH_SHORT).show();

        // The button and progress dialog are restored only after the retries are used up.
        loginView.loginButton.setEnabled(true);
        loginView.progressDialog.dismiss();
    }
}
