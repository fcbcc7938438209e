/*
 * A dialog button handler that ignores which button was pressed, calls saveAnnotation on the
 * owning fragment and then dismisses that fragment.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.content.DialogInterface;

/**
 * Confirms dropping an empty new note: removes it through saveAnnotation, then closes.
 */
final class AudioConfirmDeleteEmptyListener implements DialogInterface.OnClickListener {
    final AnnotationDialogFragment fragment;

    AudioConfirmDeleteEmptyListener(AnnotationDialogFragment annotationdialogfragment) {
        fragment = annotationdialogfragment;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        fragment.saveAnnotation();
        // Dismissing only after saveAnnotation returns keeps the dialog open while that call runs.
        fragment.dismiss();
    }
}
