/*
 * Switches the drawing tool bar to selection: the presenter enters selection mode, all tool icons
 * go back to unselected, then only the selection button is marked selected and the options panel
 * adapts.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.ActionMode;
import android.view.View;

import com.samirediteur.isamir.R;

/**
 * Listener to select and highlight the selection performed on the tool bar.
 */
final class SelectClickListener implements View.OnClickListener {
    final ReaderFragment.ActionModeCallbackImpl callback;
    final ActionMode mode;

    SelectClickListener(final ReaderFragment.ActionModeCallbackImpl callback,
                                 final ActionMode mode) {
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public final void onClick(final View view) {
        callback.fragment.presenter.setSelectionMode();
        // Must come before the next step, because resetDrawingIcons also unselects toolbarView.
        callback.resetDrawingIcons(mode);
        // Highlight the selection tool
        callback.toolbarView.setSelected(true);
        callback.fragment.optionsPanel.updateForTool(R.id.action_graphical_selection);
    }
}
