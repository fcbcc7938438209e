/*
 * Positive button of the prompt for abandoning a new recorded annotation. It removes the
 * annotation through saveAnnotation, which also sets finished, then closes the dialog.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.content.DialogInterface;

final class ConfirmSaveClickListener implements DialogInterface.OnClickListener {
    final AnnotationDialogFragment fragment;

    ConfirmSaveClickListener(AnnotationDialogFragment annotationdialogfragment) {
        fragment = annotationdialogfragment;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        fragment.saveAnnotation();
        fragment.dismiss();
    }
}
