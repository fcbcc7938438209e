/*
 * Dialog click handler that clears the whole drawing, reaching the controller through its
 * DeleteClickListener owner and then that owner's own owner.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.content.DialogInterface;

/**
 * Listener for clear all button confirm dialog.
 */
final class DrawingClearAllConfirmListener implements DialogInterface.OnClickListener {

    final DeleteClickListener owner;

    DrawingClearAllConfirmListener(DeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs only on the positive button and reaches the controller through the owning callback.
        owner.owner.controller.deleteAll();
    }

}
