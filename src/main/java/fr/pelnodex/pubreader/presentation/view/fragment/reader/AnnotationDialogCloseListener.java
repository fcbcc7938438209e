/*
 * Bound to one annotation when its dialog is set up. When that dialog is dismissed, it asks the
 * reader controller's annotation control to close the annotation by its id, so the reader's state
 * follows the dialog.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.BaseAnnotationDialog;

final class AnnotationDialogCloseListener implements BaseAnnotationDialog.AnnotationDismissListener {
    final EpubReaderFragment readerFragment;
    final Annotation annotation;

    AnnotationDialogCloseListener(EpubReaderFragment readerFragment, Annotation annotation) {
        this.readerFragment = readerFragment;
        this.annotation = annotation;
    }

    @Override
    public void onDismissed() {
        readerFragment.readerController.getAnnotationControl().closeAnnotation(this.annotation.getId());
    }
}
