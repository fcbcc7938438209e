package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.BaseAnnotationDialog;

final class AnnotationDialogCloseListener implements BaseAnnotationDialog.AnnotationDismissListener {
    final EpubReaderFragment fragment3;
    final Annotation annotation;

    AnnotationDialogCloseListener(EpubReaderFragment fragment3, Annotation annotation) {
        this.fragment3 = fragment3;
        this.annotation = annotation;
    }

    @Override
    public void onDismissed() {
        fragment3.readerController.getAnnotationControl().closeAnnotation(this.annotation.getId());
    }
}
