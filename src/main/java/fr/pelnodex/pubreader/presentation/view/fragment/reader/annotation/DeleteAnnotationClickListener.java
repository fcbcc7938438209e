/*
 * Routes the highlight dialog's delete button to confirmDelete, which opens a confirmation alert
 * instead of deleting right away.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.view.View;

final class DeleteAnnotationClickListener implements View.OnClickListener {
    final HighlightAnnotationDialogFragment dialog;

    DeleteAnnotationClickListener(HighlightAnnotationDialogFragment highlightAnnotationDialogFragment) {
        this.dialog = highlightAnnotationDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.confirmDelete();
    }
}
