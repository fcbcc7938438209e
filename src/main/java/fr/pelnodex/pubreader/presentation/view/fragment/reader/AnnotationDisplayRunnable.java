/*
 * Holds one annotation so that showing its dialog can be posted as a task; when run, it opens the
 * dialog through the fragment reached via the chapter loader.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import fr.pelnodex.pubreader.domain.model.Annotation;

final class AnnotationDisplayRunnable implements Runnable {
    final EpubReaderFragment.ChapterLoader chapterLoader;
    final Annotation annotation;

    AnnotationDisplayRunnable(EpubReaderFragment.ChapterLoader chapterLoader, Annotation annotation) {
        this.chapterLoader = chapterLoader;
        this.annotation = annotation;
    }

    @Override
    public void run() {
        this.chapterLoader.fragment.showAnnotationDialog(this.annotation);
    }
}
