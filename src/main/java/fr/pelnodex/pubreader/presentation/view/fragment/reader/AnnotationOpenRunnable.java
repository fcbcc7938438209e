/*
 * Defers an annotation rather than showing it at once: when run, it hands the annotation to the
 * fragment's setPendingAnnotationId through the chapter loader.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import fr.pelnodex.pubreader.domain.model.Annotation;

final class AnnotationOpenRunnable implements Runnable {
    final EpubReaderFragment.ChapterLoader chapterLoader;
    final Annotation annotation;

    AnnotationOpenRunnable(EpubReaderFragment.ChapterLoader chapterLoader, Annotation annotation) {
        this.chapterLoader = chapterLoader;
        this.annotation = annotation;
    }

    @Override
    public void run() {
        this.chapterLoader.fragment.setPendingAnnotationId(this.annotation);
    }
}
