/*
 * Starts a login from the text in the login view's username and password fields, after hiding the
 * soft keyboard.
 */
package fr.pelnodex.pubreader.presentation.view.component;

import android.view.View;

import fr.pelnodex.pubreader.storage.KeyboardUtils;

final class SignInClickListener implements View.OnClickListener {

    final LoginView loginView;

    SignInClickListener(LoginView loginView) {
        this.loginView = loginView;
    }

    // login clicked
    @Override
    public final void onClick(View v) {
        KeyboardUtils.hideKeyboard(loginView.getActivity());
        // Both fields are read at click time, so empty text is passed through as empty strings.
        loginView.doPerformLogin(loginView.usernameField.getText().toString(), loginView.passwordField.getText().toString());
    }
}
