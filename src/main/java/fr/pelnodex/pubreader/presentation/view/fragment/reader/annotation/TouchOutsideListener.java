/*
 * Watches touches on an annotation dialog's decor view and sends any DOWN event that lands beyond
 * the window bounds plus the touch slop to the dialog's cancel(), which saves or deletes the
 * annotation.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.view.MotionEvent;
import android.view.View;

final class TouchOutsideListener implements android.view.View.OnTouchListener {

    /**
     * Owner.
     */
    final BaseAnnotationDialog dialog;

    /**
     * Constructs a listener.
     * 
     * @param owner
     *            Dialog principale.
     */
    TouchOutsideListener(final BaseAnnotationDialog owner) {
        dialog = owner;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {

        if (dialog.isTouchOutside(dialog.getActivity(), event)) {

            dialog.cancel(); // Cancel if touched outside
        }
        // Returning false leaves the event unconsumed, so it still reaches other handlers.
        return false;
    }
}
