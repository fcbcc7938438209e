/*
 * Closes the drawing panel's open chooser on any touch of its view and returns true only then, so
 * that touch is consumed; with no chooser open, the touch passes through.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.MotionEvent;
import android.view.View;

final class DismissTouchListener implements View.OnTouchListener {

    final DrawingOptionsPanel owner;

    DismissTouchListener(DrawingOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (owner.popupView != null) {
            owner.hidePopup();
            return true;
        } else {
            return false;
        }
    }

}
