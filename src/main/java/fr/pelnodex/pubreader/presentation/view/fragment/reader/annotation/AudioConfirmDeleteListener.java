/*
 * Handles the positive button of the delete confirmation: the button index is ignored,
 * saveAnnotation is called on the fragment, and the fragment is then dismissed.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.content.DialogInterface;

/**
 * Confirms the delete button: removes the note through saveAnnotation, then closes.
 */
final class AudioConfirmDeleteListener implements DialogInterface.OnClickListener {
    final AnnotationDialogFragment fragment;

    AudioConfirmDeleteListener(AnnotationDialogFragment annotationdialogfragment) {
        fragment = annotationdialogfragment;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        fragment.saveAnnotation();
        // This runs only after saveAnnotation has returned, so the dialog stays up while it works.
        fragment.dismiss();
    }
}
