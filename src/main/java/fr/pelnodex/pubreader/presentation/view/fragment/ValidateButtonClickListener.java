/*
 * Checks the typed text against Android's email address pattern before sending a reset request.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.util.Patterns;
import android.view.View;

import com.samirediteur.isamir.R;

final class ValidateButtonClickListener implements View.OnClickListener {
    final ForgottenPasswordDialog fragment;

    ValidateButtonClickListener(ForgottenPasswordDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // A match clears any earlier error and calls requestPasswordReset; no match puts the
        // syntax error on the field and sends nothing, so an empty field only shows the error.
        if (Patterns.EMAIL_ADDRESS.matcher(this.fragment.emailField
                .getText().toString()).matches()) {
            this.fragment.emailField.setError(null);
            ForgottenPasswordDialog theFragment = this.fragment;
            ForgottenPasswordDialog.requestPasswordReset(theFragment, theFragment.emailField.getText().toString());
        } else {
            this.fragment.emailField
                    .setError(this.fragment.getString(R.string.shelf_dialog_reset_password_email_syntax_error));
        }
    }
}
