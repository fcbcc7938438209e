/*
 * When the selection button in the drawing action mode's custom view is tapped, switches the
 * controller to selection mode, clears every tool icon and marks only the selection button.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.ActionMode;
import android.view.View;

import com.samirediteur.isamir.R;

final class SelectionClickListener implements View.OnClickListener {

    final DrawingActionModeCallback owner;
    final ActionMode mode;

    SelectionClickListener(DrawingActionModeCallback owner, ActionMode mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        owner.controller.setSelectionMode();
        owner.resetToolIcons(mode);
        owner.selectionView.setSelected(true);
        // updateForTool has no case for this id, so the option buttons keep the state of the
        // previous tool.
        owner.optionsPanel.updateForTool(R.id.action_graphical_selection);
    }

}
