/*
 * Opens the account-creation activity from the login view.
 */
package fr.pelnodex.pubreader.presentation.view.component;

import android.content.Intent;
import android.view.View;

import fr.pelnodex.pubreader.presentation.view.activity.CreateAccountActivity;
import fr.pelnodex.pubreader.storage.KeyboardUtils;

final class CreateAccountClickListener implements View.OnClickListener {

    final LoginView loginView;

    CreateAccountClickListener(LoginView loginView) {
        this.loginView = loginView;
    }

    // account creation clicked
    @Override
    public final void onClick(View v) {
        // The soft keyboard is hidden first so it does not stay open over the new activity; the
        // login view's activity is used both as the Intent's context and to start it.
        KeyboardUtils.hideKeyboard(loginView.getActivity());
        Intent intent = new Intent(loginView.getActivity(), CreateAccountActivity.class);
        loginView.getActivity().startActivity(intent);
    }
}
