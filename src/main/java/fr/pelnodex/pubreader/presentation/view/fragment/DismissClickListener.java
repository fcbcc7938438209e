/*
 * Closes the forgotten-password dialog when its dismiss button is tapped, without sending any
 * request.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final ForgottenPasswordDialog fragment;

    DismissClickListener(ForgottenPasswordDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.dismiss();
    }
}
