/*
 * Gives the support link in the forgotten-password dialog pressed feedback by changing its text
 * color while it is touched.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.samirediteur.isamir.R;

final class TextColorTouchListener implements View.OnTouchListener {
    final ForgottenPasswordDialog fragment;

    TextColorTouchListener(ForgottenPasswordDialog forgottenPasswordDialog) {
        this.fragment = forgottenPasswordDialog;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // Action 0 is ACTION_DOWN and 1 is ACTION_UP. Any other action keeps whatever color is
            // already set.
            case 0:
                this.fragment.supportLinkView.setTextColor(this.fragment.getResources().getColor(R.color.pubreader_secondary_color));
                break;
            case 1:
                this.fragment.supportLinkView.setTextColor(this.fragment.getResources().getColor(R.color.black));
                break;
        }
        // Returning false leaves the event unconsumed, so any click listener on the link still
        // runs.
        return false;
    }
}
