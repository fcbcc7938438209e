/*
 * Persists one annotation as a task. If the annotation refers to a slide, the slide is first
 * copied from the slideshow store into the slideshow repository. The annotation is then saved to
 * the annotation repository and to the reader manager's annotation set.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.domain.model.Presentation;

final class AnnotationSaveRunnable implements Runnable {
    final EpubReaderFragment.AnnotationSaver annotationSaver;
    final Annotation annotation;

    AnnotationSaveRunnable(EpubReaderFragment.AnnotationSaver annotationSaver, Annotation annotation) {
        this.annotationSaver = annotationSaver;
        this.annotation = annotation;
    }

    @Override
    public void run() {
        // A null or empty slide id skips the slide step, so annotations without a slide only reach
        // the two annotation saves.
        if (!(this.annotation.getSlideId() == null || this.annotation.getSlideId().isEmpty())) {
            Presentation.Slide slide = SlideshowStore.getSlideshowItem(this.annotation.getSlideId());
            ServiceLocator.getSlideshowRepository().insertSlide(slide);
        }
        // Runs before the annotation set update, so the set changes only after the repository call
        // returns without throwing.
        ServiceLocator.getAnnotationRepository().saveAnnotation(this.annotation);
        ServiceLocator.getReaderManager().getAnnotationSet().saveAnnotation(this.annotation);
    }
}
