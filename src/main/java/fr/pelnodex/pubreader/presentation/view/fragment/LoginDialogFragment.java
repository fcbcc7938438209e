/*
 * Builds the sign-in dialog and starts authentication. onCreateView inflates the layout, keeps its
 * widgets in package-visible fields and wires the helper listeners, which read those fields back
 * through the fragment. Both the sign-in button and the keyboard's login action collect the two
 * text fields and call signIn. signIn locks the controls and hands the request to AuthManager, and
 * AuthenticationCallback unlocks them when the request ends.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.samirediteur.isamir.R;
import fr.pelnodex.pubreader.auth.AuthManager;

public class LoginDialogFragment extends DialogFragment {
    static final String TAG = "o";
    private Button createAccountButton;
    EditText passwordField;
    ProgressDialog progressDialog;
    Button signInButton;
    EditText usernameField;
    TextView forgottenPasswordLink;

    public static LoginDialogFragment newInstance() {
        return new LoginDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Feature 1 is FEATURE_NO_TITLE. It must be requested before the dialog's content is set,
        // which is why it comes first.
        getDialog().getWindow().requestFeature(1);
        View inflate = layoutInflater.inflate(R.layout.view_login, viewGroup, false);
        this.usernameField = (EditText) inflate.findViewById(R.id.username_edt);
        this.passwordField = (EditText) inflate.findViewById(R.id.password_edt);
        this.passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));
        this.signInButton = (Button) inflate.findViewById(R.id.sign_in_button);
        this.signInButton.setOnClickListener(new SignInClickListener(this));
        this.createAccountButton = (Button) inflate.findViewById(R.id.create_account_button);
        this.createAccountButton.setOnClickListener(new CreateAccountClickListener(this));
        // 8 is View.GONE, so the create-account button takes no space and cannot be clicked, even
        // though its listener is attached.
        this.createAccountButton.setVisibility(8);
        this.forgottenPasswordLink = (TextView) inflate.findViewById(R.id.forgotten_password_link);
        this.forgottenPasswordLink.setOnTouchListener(new ForgottenPasswordTouchListener(this));
        this.forgottenPasswordLink.setOnClickListener(new ForgottenPasswordClickListener(this));
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setTitle("");
        this.progressDialog.setMessage(getActivity().getString(R.string.shelf_auth_dialog_login_in_progress));
        this.progressDialog.setIndeterminate(true);
        return inflate;
    }

    static void signIn(LoginDialogFragment fragment, String username, String password) {
        // Needs onCreateView to have run, because it uses the widgets set there. Disabling the
        // button and making the progress dialog non-cancelable block a second submission while a
        // request is pending.
        fragment.signInButton.setEnabled(false);
        fragment.progressDialog.setCancelable(false);
        fragment.progressDialog.show();
        AuthManager.getInstance().authenticate(username, password, new AuthenticationCallback(fragment, username, password));
    }
}
