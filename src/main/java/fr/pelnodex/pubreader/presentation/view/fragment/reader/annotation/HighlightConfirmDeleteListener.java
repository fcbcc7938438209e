/*
 * Handles the positive button of the highlight delete confirmation: it deletes the highlight
 * through the dialog and then dismisses the dialog, whatever button index is passed.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.content.DialogInterface;

final class HighlightConfirmDeleteListener implements DialogInterface.OnClickListener {
    /**
     * Set once by the constructor and used by both calls in onClick.
     */
    final HighlightAnnotationDialogFragment dialog;

    HighlightConfirmDeleteListener(HighlightAnnotationDialogFragment highlightAnnotationDialogFragment) {
        this.dialog = highlightAnnotationDialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Delete before dismissing so the deleted flag is already set when onPause runs.
        this.dialog.deleteAnnotation();
        this.dialog.dismiss();
    }
}
