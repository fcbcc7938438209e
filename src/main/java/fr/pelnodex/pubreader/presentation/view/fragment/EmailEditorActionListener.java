/*
 * Lets the keyboard's action key send the reset request from the email field: it hides the
 * keyboard and calls requestPasswordReset with the raw text, without the address pattern check
 * that the validate button makes.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.storage.KeyboardUtils;

final class EmailEditorActionListener implements TextView.OnEditorActionListener {
    final ForgottenPasswordDialog fragment;

    EmailEditorActionListener(ForgottenPasswordDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 0 is EditorInfo.IME_NULL, sent for an Enter key press; any other action returns false so
        // the default handling runs.
        if (actionId == R.id.login || actionId == 0) {
            KeyboardUtils.hideKeyboard(this.fragment.getActivity());
            ForgottenPasswordDialog theFragment = this.fragment;
            ForgottenPasswordDialog.requestPasswordReset(theFragment, theFragment.emailField.getText().toString());
            return true;
        }

        return false;
    }
}
