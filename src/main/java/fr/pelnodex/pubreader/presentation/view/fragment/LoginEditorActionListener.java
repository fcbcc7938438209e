/*
 * Lets the keyboard submit the login form from the password field, doing the same as the sign-in
 * button.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

import com.samirediteur.isamir.R;
import fr.pelnodex.pubreader.storage.KeyboardUtils;

final class LoginEditorActionListener implements TextView.OnEditorActionListener {
    final LoginDialogFragment fragment;

    LoginEditorActionListener(LoginDialogFragment loginDialogFragment) {
        this.fragment = loginDialogFragment;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the login action or a plain enter key submits the form
        if (i != R.id.login && i != 0) {
            // Returning false lets other actions get their default handling, while returning true
            // below marks the action as consumed.
            return false;
        }
        KeyboardUtils.hideKeyboard(this.fragment.getActivity());
        LoginDialogFragment loginDialogFragment = this.fragment;
        // The field contents go to signIn as typed, so empty strings are not caught here.
        String username = this.fragment.usernameField.getText().toString();
        String password = this.fragment.passwordField.getText().toString();
        LoginDialogFragment.signIn(loginDialogFragment, username, password);
        return true;
    }
}
