/*
 * Shows a yes/no dialog before every graphical annotation is erased; only the yes button reaches
 * the presenter's deleteAll, through DeleteDialogListener.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.app.AlertDialog;
import android.view.View;

import com.samirediteur.isamir.R;

/**
 * Listener that displays a confirmation pop-up dialog to avoid deleting data by mistake.
 */
final class DeleteConfirmListener implements View.OnClickListener {

    final ReaderFragment.ActionModeCallbackImpl callback;

    DeleteConfirmListener(final ReaderFragment.ActionModeCallbackImpl callback) {
            this.callback = callback;
    }

    @Override
    public final void onClick(final View view) {
        // The dialog is built on the fragment's activity, so the fragment must still be attached
        // when clicked; the no button passes null and just closes the dialog.
        new AlertDialog.Builder(callback.fragment.getActivity())
                .setMessage(R.string.reader_annotation_dialog_confirm_delete_graphic_annotation)
                .setPositiveButton(android.R.string.yes, new DeleteDialogListener(this))
                .setNegativeButton(android.R.string.no, null)
                .create()
                .show();
    }
}
