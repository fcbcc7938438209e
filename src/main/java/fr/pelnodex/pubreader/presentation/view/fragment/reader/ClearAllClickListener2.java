package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

/**
 * Listener for delete button.
 */
final class ClearAllClickListener2 implements View.OnClickListener {

    final DrawingActionModeCallback owner;

    ClearAllClickListener2(DrawingActionModeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Acts immediately, with no confirmation, on the shapes the controller has selected.
        owner.controller.deleteSelection();
    }

}
