/*
 * Click handler that forwards every click on its view to AuthenticatorActivity.attemptLogin for
 * the activity it was built with.
 */
package fr.pelnodex.pubreader.auth;

import android.view.View;

final class LoginClickListener
        implements View.OnClickListener {
    final AuthenticatorActivity activity;

    LoginClickListener(AuthenticatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AuthenticatorActivity.attemptLogin(this.activity);
    }
}
