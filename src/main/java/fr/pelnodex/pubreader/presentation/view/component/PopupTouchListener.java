/*
 * Closes the given popup window when a touch lands outside it.
 */
package fr.pelnodex.pubreader.presentation.view.component;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

final class PopupTouchListener implements View.OnTouchListener {

    final MultiSelectSpinner spinner;
    final PopupWindow window;

    PopupTouchListener(MultiSelectSpinner spinner, PopupWindow window) {
        this.spinner = spinner;
        this.window = window;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // ACTION_OUTSIDE arrives only if the window watches outside touches. Returning true
        // consumes it, and every other event returns false so it passes through.
        if (event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
            window.dismiss();
            return true;
        }
        return false;
    }
}
