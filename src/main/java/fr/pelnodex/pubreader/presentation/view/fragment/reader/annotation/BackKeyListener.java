/*
 * Turns a released back key on an annotation dialog into that dialog's save, consuming the event;
 * other keys are passed on.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final BaseAnnotationDialog dialog;

    BackKeyListener(BaseAnnotationDialog baseannotationdialog) {
        dialog = baseannotationdialog;
    }

    @Override
    public boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
        // Action value 1 is ACTION_UP, so one press triggers one save; the down event returns
        // false.
        if (keyevent.getAction() == 1 && i == KeyEvent.KEYCODE_BACK) {
            dialog.save();
            return true;
        } else {
            return false;
        }
    }
}
