/*
 * Receives the outcome of a password-reset request for ForgottenPasswordDialog and makes the
 * dialog usable again. Both outcomes show a toast of duration 1 (Toast.LENGTH_LONG), let an
 * outside touch close the dialog again, re-enable the validate button and close the progress
 * dialog. Only success also dismisses the dialog, so after an error the user can try again.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.widget.Toast;

import com.samirediteur.isamir.R;
import fr.pelnodex.pubreader.data.net.api.ApiService;

final class ResetPasswordCallback implements ApiService.ResultListener {
    final ForgottenPasswordDialog fragment;

    ResetPasswordCallback(ForgottenPasswordDialog forgottenPasswordDialog) {
        this.fragment = forgottenPasswordDialog;
    }

    @Override
    public final void onSuccess(Object obj) {
        Toast.makeText(this.fragment.getActivity(), R.string.shelf_dialog_reset_password_ok, 1).show();
        this.fragment.getDialog().setCanceledOnTouchOutside(true);
        this.fragment.validateButton.setEnabled(true);
        this.fragment.progressDialog.dismiss();
        this.fragment.dismiss();
    }

    @Override
    public final void onError(int i, String str) {
        Toast.makeText(this.fragment.getActivity(), R.string.shelf_dialog_reset_password_error, 1).show();
        this.fragment.getDialog().setCanceledOnTouchOutside(true);
        this.fragment.validateButton.setEnabled(true);
        this.fragment.progressDialog.dismiss();
    }
}
