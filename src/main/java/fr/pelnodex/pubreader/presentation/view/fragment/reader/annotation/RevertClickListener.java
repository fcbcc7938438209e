/*
 * Positive button of the revert prompt: it restores label and color from originalAnnotation,
 * stores the annotation through the reader manager's set and closes.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.content.DialogInterface;

import fr.pelnodex.pubreader.business.ServiceLocator;

final class RevertClickListener implements DialogInterface.OnClickListener {
    final AnnotationDialogFragment fragment;

    RevertClickListener(AnnotationDialogFragment annotationdialogfragment) {
        fragment = annotationdialogfragment;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        fragment.annotation.setLabel(fragment.originalAnnotation.getLabel());
        fragment.annotation.setColor(fragment.originalAnnotation.getColor());
        // cancelled is still true from onCancelClicked, so the pause after dismiss does not
        // overwrite the reverted values.
        ServiceLocator.getReaderManager().getAnnotationSet().saveAnnotation(fragment.annotation);
        fragment.dismiss();
    }

}
