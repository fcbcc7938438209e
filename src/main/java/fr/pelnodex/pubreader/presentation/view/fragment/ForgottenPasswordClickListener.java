/*
 * Switches from the login dialog to the forgotten-password dialog when the link is clicked.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.support.v4.app.FragmentManager;
import android.view.View;

final class ForgottenPasswordClickListener implements View.OnClickListener {
    final LoginDialogFragment fragment;

    ForgottenPasswordClickListener(LoginDialogFragment loginDialogFragment) {
        this.fragment = loginDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        FragmentManager fragmentManager = this.fragment.getFragmentManager();
        // The tag lookup stops repeated taps from stacking a second forgotten-password dialog. The
        // login dialog is dismissed either way.
        if (fragmentManager.findFragmentByTag("fragment_forgotten_password") == null) {
            ForgottenPasswordDialog newInstance = ForgottenPasswordDialog.newInstance();
            newInstance.show(fragmentManager, "fragment_forgotten_password");
        }
        this.fragment.dismiss();
    }
}
