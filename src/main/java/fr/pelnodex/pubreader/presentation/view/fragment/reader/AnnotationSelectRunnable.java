package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import fr.pelnodex.pubreader.domain.model.Annotation;

/**
 * Lets the annotation loader schedule opening this annotation on its fragment.
 */
final class AnnotationSelectRunnable implements Runnable {
    final ReaderFragment3.AnnotationLoader annotationLoader;
    final Annotation annotation;

    AnnotationSelectRunnable(ReaderFragment3.AnnotationLoader annotationLoader, Annotation annotation) {
        this.annotationLoader = annotationLoader;
        this.annotation = annotation;
    }

    @Override
    public void run() {
        this.annotationLoader.fragment.showAnnotationDialog(this.annotation);
    }
}
