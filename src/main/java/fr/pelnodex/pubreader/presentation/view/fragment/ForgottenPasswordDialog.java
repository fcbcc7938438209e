/*
 * Dialog that collects an email address and sends a password reset request. onCreateView wires the
 * email field and the validate, dismiss and support views to helper listeners and prepares a
 * ProgressDialog. Both the editor action and the validate button end in requestPasswordReset,
 * which locks the dialog and hands the address to the web service with a ResetPasswordCallback for
 * the reply. The listeners read emailField, validateButton and progressDialog directly, which is
 * why those fields are package-private.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;

public class ForgottenPasswordDialog extends DialogFragment {
    static final String TAG = "h";

    EditText emailField;

    Button validateButton;

    ProgressDialog progressDialog;

    private Button dismissButton;

    TextView supportLinkView;

    public static ForgottenPasswordDialog newInstance() {
        ForgottenPasswordDialog fragment = new ForgottenPasswordDialog();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, which happens
        // after onCreateView returns, so this runs before anything else.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.fragment_forgotten_password, container, false);

        this.emailField = (EditText) rootView.findViewById(R.id.email_edt);
        this.emailField.setOnEditorActionListener(new EmailEditorActionListener(this));


        this.validateButton = (Button) rootView.findViewById(R.id.validate_button);
        this.validateButton.setOnClickListener(new ValidateButtonClickListener(this));

        this.dismissButton = (Button) rootView.findViewById(R.id.dismiss_button);
        this.dismissButton.setOnClickListener(new DismissClickListener(this));

        this.supportLinkView = (TextView) rootView.findViewById(R.id.support_link);
        this.supportLinkView.setOnTouchListener(new TextColorTouchListener(this));
        this.supportLinkView.setOnClickListener(new SupportClickListener(this));

        // Created and configured here, but this class never shows it.
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setTitle("");
        this.progressDialog.setMessage(getActivity().getString(R.string.shelf_auth_dialog_login_in_progress));
        this.progressDialog.setIndeterminate(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Locks the dialog and sends the password reset request for the given address.
    static void requestPasswordReset(ForgottenPasswordDialog dialog, String email) {
        // Needs the fragment shown as a dialog, since getDialog() is null otherwise; tapping
        // outside can no longer close it, and the disabled button blocks a second request while
        // this one is in flight.
        dialog.getDialog().setCanceledOnTouchOutside(false);
        dialog.validateButton.setEnabled(false);
        dialog.progressDialog.setCancelable(false);
        ServiceLocator.getWebService().requestPasswordReset(email, new ResetPasswordCallback(dialog));
    }
}
