/*
 * Shows the forgotten-password dialog when the login view's link is clicked.
 */
package fr.pelnodex.pubreader.presentation.view.component;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import fr.pelnodex.pubreader.presentation.view.fragment.ForgottenPasswordDialog;

final class ForgotPasswordClickListener implements View.OnClickListener {

    final LoginView loginView;

    ForgotPasswordClickListener(LoginView loginView) {
        this.loginView = loginView;
    }

    @Override
    public final void onClick(View v) {
        FragmentManager fm = loginView.getActivity().getSupportFragmentManager();

        // The tag lookup stops repeated clicks from stacking a second dialog, but only while the
        // same tag string is used here and in show, since the lookup finds the dialog only under
        // the tag it was shown with.
        Fragment fragment = fm.findFragmentByTag("fragment_forgotten_password");
        if (fragment == null) {
            ForgottenPasswordDialog.newInstance().show(fm, "fragment_forgotten_password");
        }
    }
}
