/*
 * Gives the forgotten-password link pressed feedback by changing its text color while it is
 * touched.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.samirediteur.isamir.R;

final class ForgottenPasswordTouchListener implements View.OnTouchListener {
    final LoginDialogFragment fragment;

    ForgottenPasswordTouchListener(LoginDialogFragment loginDialogFragment) {
        this.fragment = loginDialogFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // Action 0 is ACTION_DOWN and 1 is ACTION_UP. Any other action leaves the current
            // color as it is.
            case 0:
                this.fragment.forgottenPasswordLink.setTextColor(this.fragment.getResources().getColor(R.color.pubreader_secondary_color));
                break;
            case 1:
                this.fragment.forgottenPasswordLink.setTextColor(this.fragment.getResources().getColor(R.color.black));
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener that
        // LoginDialogFragment also attaches to the link still fires.
        return false;
    }
}
