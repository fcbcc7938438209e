/*
 * Stores a newly created graphical annotation on the UI thread, where GraphicalCallback posts it.
 * When the annotation carries a non-empty slide id, the matching slide from SlideshowStore is
 * first handed to the slideshow repository's updateSlide. The annotation is then added to the
 * reader's annotation set.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.domain.model.Presentation.Slide;

final class PageAddedTask implements Runnable {
    final GraphicalCallback owner;
    final Annotation annotation;

    PageAddedTask(GraphicalCallback owner, Annotation annotation) {
        this.owner = owner;
        this.annotation = annotation;
    }

    @Override
    public final void run() {
        if (annotation != null && annotation.getSlideId() != null && !annotation.getSlideId().isEmpty()) {
            Slide slide = SlideshowStore.getSlideshowItem(annotation.getSlideId());
            ServiceLocator.getSlideshowRepository().updateSlide(slide);
        }
        ServiceLocator.getReaderManager().getAnnotationSet().addAnnotation(annotation);
    }
}
