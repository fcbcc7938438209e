/*
 * Inflates the login layout into itself and hands each control a small listener that holds this
 * view. doPerformLogin disables the button, shows a progress dialog that cannot be cancelled and
 * starts AuthManager.login with a LoginAuthCallback that gets this view and the credentials. The
 * fields are package-visible for those listeners and the callback to use.
 */
package fr.pelnodex.pubreader.presentation.view.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.auth.AuthManager;

/**
 * Sign-in form embedded in the shelf (layout view_login). A successful login hides the view.
 */
public class LoginView extends LinearLayout {

    /**
     * Filled from the inflated layout in the constructor; the listeners read them through this
     * view.
     */
    EditText usernameField;
    EditText passwordField;
    Button loginButton;
    TextView forgotPasswordView;
    /**
     * Built once in the constructor and reused for every attempt.
     */
    ProgressDialog progressDialog;

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true puts the layout's views inside this LinearLayout, so findViewById
        // works right after.
        LayoutInflater.from(context).inflate(R.layout.view_login, this, true);
        usernameField = (EditText) findViewById(R.id.username_edt);
        passwordField = (EditText) findViewById(R.id.password_edt);
        loginButton = (Button) findViewById(R.id.sign_in_button);
        loginButton.setOnClickListener(new SignInClickListener(this));
        findViewById(R.id.create_account_button).setOnClickListener(new CreateAccountClickListener(this));
        forgotPasswordView = (TextView) findViewById(R.id.forgotten_password_link);
        // The link gets a touch listener as well as a click listener.
        forgotPasswordView.setOnTouchListener(new PasswordTouchListener(this));
        forgotPasswordView.setOnClickListener(new ForgotPasswordClickListener(this));
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("");
        progressDialog.setMessage(context.getString(R.string.shelf_auth_dialog_login_in_progress));
        progressDialog.setIndeterminate(true);
    }

    public final FragmentActivity getActivity() {
        // The view must be built with a FragmentActivity as its context; any other context makes
        // this cast fail.
        return (FragmentActivity) getContext();
    }

    final void doPerformLogin(String username, String password) {
        // The button stays disabled and the dialog cannot be cancelled until LoginAuthCallback
        // reports back.
        loginButton.setEnabled(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The credentials go to the callback too, so it has them when the result arrives.
        AuthManager.getInstance().login(username, password, new LoginAuthCallback(this, username, password));
    }
}
