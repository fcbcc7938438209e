/*
 * Posts the opening of an annotation's dialog. Unlike the chapter-loader variants, it reaches the
 * reader fragment through an annotation loader before calling showAnnotationDialog.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import fr.pelnodex.pubreader.domain.model.Annotation;

final class AnnotationSelectRunnable implements Runnable {
    final EpubReaderFragment.AnnotationLoader annotationLoader;
    final Annotation annotation;

    AnnotationSelectRunnable(EpubReaderFragment.AnnotationLoader annotationLoader, Annotation annotation) {
        this.annotationLoader = annotationLoader;
        this.annotation = annotation;
    }

    @Override
    public void run() {
        this.annotationLoader.fragment.showAnnotationDialog(this.annotation);
    }
}
