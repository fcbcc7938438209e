/*
 * Gives the privacy link pressed feedback: the secondary colour on finger down and black on finger
 * up. Returning false leaves the event unconsumed, so PrivacyClickListener still receives the
 * click.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.view.MotionEvent;
import android.view.View;

import com.samirediteur.isamir.R;

final class PrivacyTouchListener implements View.OnTouchListener {
    final AboutFragment fragment;

    PrivacyTouchListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fragment.privacyLinkView.setTextColor(fragment.getResources().getColor(R.color.pubreader_secondary_color));
                break;
            case MotionEvent.ACTION_UP:
                fragment.privacyLinkView.setTextColor(fragment.getResources().getColor(R.color.black));
                break;
        }
        return false;
    }
}
