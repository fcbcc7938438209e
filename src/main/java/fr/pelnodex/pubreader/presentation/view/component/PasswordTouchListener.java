/*
 * Gives the forgot-password link a pressed look by changing its text colour while a finger is down
 * on the view this listener is attached to.
 */
package fr.pelnodex.pubreader.presentation.view.component;

import android.view.MotionEvent;
import android.view.View;

import com.samirediteur.isamir.R;

final class PasswordTouchListener implements View.OnTouchListener {

    final LoginView loginView;

    PasswordTouchListener(LoginView loginView) {
        this.loginView = loginView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                loginView.forgotPasswordView.setTextColor(loginView.getResources().getColor(R.color.pubreader_secondary_color));
                break;
            // A cancelled gesture (ACTION_CANCEL) falls to the default case, so only ACTION_UP
            // brings back black.
            case MotionEvent.ACTION_UP:
                loginView.forgotPasswordView.setTextColor(loginView.getResources().getColor(R.color.black));
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's click handling still runs on
        // release.
        return false;
    }
}
