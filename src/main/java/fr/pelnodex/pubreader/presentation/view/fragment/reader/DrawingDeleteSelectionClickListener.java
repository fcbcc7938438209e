/*
 * Delete button handler for drawing mode that removes only the selected shapes, using the
 * controller held by its DrawingActionModeCallback owner.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

/**
 * Listener for delete button.
 */
final class DrawingDeleteSelectionClickListener implements View.OnClickListener {

    final DrawingActionModeCallback owner;

    DrawingDeleteSelectionClickListener(DrawingActionModeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Acts immediately, with no confirmation, on the shapes the controller has selected.
        owner.controller.deleteSelection();
    }

}
