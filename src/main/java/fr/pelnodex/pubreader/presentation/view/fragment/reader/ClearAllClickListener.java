/*
 * Deletes the annotations the user has selected, by reaching the reader fragment's presenter
 * through the action mode callback that owns this button.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;

/**
 * Listener that deletes the selected annotations.
 */
final class ClearAllClickListener implements View.OnClickListener {

    final ReaderFragment.ActionModeCallbackImpl callback;

    ClearAllClickListener(final ReaderFragment.ActionModeCallbackImpl callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(final View view) {
        callback.fragment.presenter.deleteSelection();
    }
}
