/*
 * Starts sign-in when the button is clicked, hiding the keyboard and passing the typed username
 * and password to LoginDialogFragment.signIn.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.view.View;

import fr.pelnodex.pubreader.storage.KeyboardUtils;

final class SignInClickListener implements View.OnClickListener {
    final LoginDialogFragment fragment;

    SignInClickListener(LoginDialogFragment loginDialogFragment) {
        this.fragment = loginDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        KeyboardUtils.hideKeyboard(this.fragment.getActivity());
        LoginDialogFragment loginDialogFragment = this.fragment;
        String username = this.fragment.usernameField.getText().toString();
        String password = this.fragment.passwordField.getText().toString();
        // Unlike the editor listener, this has no action filter, so every click submits.
        LoginDialogFragment.signIn(loginDialogFragment, username, password);
    }
}
