/*
 * Editor-action handler for the login form. For the login action id or action id 0, it hides the
 * keyboard, starts a login attempt and consumes the event. Any other action returns false, so the
 * default handling still runs.
 */
package fr.pelnodex.pubreader.auth;

import android.view.KeyEvent;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.storage.KeyboardUtils;

final class LoginEditorActionListener
        implements TextView.OnEditorActionListener {
    final AuthenticatorActivity activity;

    LoginEditorActionListener(AuthenticatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Action id 0 is EditorInfo.IME_NULL, which comes, for example, from the Enter key on a
        // hardware keyboard. Accepting it lets Enter submit the form as the login action does.
        if ((actionId == R.id.login) || (actionId == 0)) {
            KeyboardUtils.hideKeyboard(this.activity);
            AuthenticatorActivity.attemptLogin(this.activity);
            return true;
        }
        return false;
    }
}
