/*
 * Opens the account-creation screen from the login dialog, hiding the soft keyboard first so it
 * does not stay up over the new activity.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.content.Intent;
import android.view.View;

import fr.pelnodex.pubreader.presentation.view.activity.CreateAccountActivity;
import fr.pelnodex.pubreader.storage.KeyboardUtils;

final class CreateAccountClickListener implements View.OnClickListener {
    final LoginDialogFragment fragment;

    CreateAccountClickListener(LoginDialogFragment loginDialogFragment) {
        this.fragment = loginDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        KeyboardUtils.hideKeyboard(this.fragment.getActivity());
        Intent intent = new Intent(this.fragment.getActivity(), CreateAccountActivity.class);
        // The login dialog is not dismissed here, so it remains behind the new activity.
        this.fragment.getActivity().startActivity(intent);
    }
}
