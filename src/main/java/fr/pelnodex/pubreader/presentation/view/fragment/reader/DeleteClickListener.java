/*
 * Asks for confirmation before clearing all drawings. The yes button hands off to a
 * DrawingClearAllConfirmListener built around this listener; the no button has no listener and
 * only dismisses the dialog.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.app.AlertDialog;
import android.view.View;

import com.samirediteur.isamir.R;

/**
 * Listener for clear all button.
 */
final class DeleteClickListener implements View.OnClickListener {

    final DrawingActionModeCallback owner;

    DeleteClickListener(DrawingActionModeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // A new dialog is built on each tap, using the action mode callback's context.
        new AlertDialog.Builder(owner.context).setMessage(R.string.reader_annotation_dialog_confirm_delete_graphic_annotation)
                        .setPositiveButton(android.R.string.yes, new DrawingClearAllConfirmListener(this))
                        .setNegativeButton(android.R.string.no, null).create().show();
    }

}
