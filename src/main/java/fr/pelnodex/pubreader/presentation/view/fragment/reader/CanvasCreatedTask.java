package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.domain.model.Annotation.AnnotationOrigin;
import fr.pelnodex.pubreader.domain.model.Annotation.AnnotationType;

/**
 * Restores stored drawings after JavaScript reports a new canvas.
 */
final class CanvasCreatedTask implements Runnable {
    final GraphicalCallback owner;
    final String idRef;

    CanvasCreatedTask(GraphicalCallback owner, String idRef) {
        this.owner = owner;
        this.idRef = idRef;
    }

    @Override
    public final void run() {
        List<Annotation> pages = new ArrayList<>();
        // Mise a jour du canvas avec les donnees sauvegardees precedemment dans la base de donnees
        if (!TextUtils.isEmpty(owner.slideId)) {
            // SLIDESHOW mode reads the slide's SLIDESHOW-origin annotations, and any other mode its
            // COMPARATOR-origin ones. All of them are restored, whatever idref the new canvas has.
            if (owner.mode == AnnotationOrigin.SLIDESHOW) {
                List<Annotation> slideshowAnnotations = ServiceLocator.getReaderManager().getAnnotationSet()
                        .getSlideshowAnnotations(owner.slideId);
                pages.addAll(slideshowAnnotations);
            } else {
                List<Annotation> comparatorAnnotations = ServiceLocator.getReaderManager().getAnnotationSet()
                        .getComparatorAnnotations(owner.slideId);
                pages.addAll(comparatorAnnotations);
            }

            for (Annotation annotation : pages) {
                // Deleted annotations are skipped. GraphicalCallback marks empty or "null" drawings
                // deleted.
                if (annotation != null && !annotation.isDeleted()) {
                    owner.listener.loadGraphicalData(annotation.getIdRef(), annotation.getContent());
                }
            }
        } else {
            // Reader mode restores only non-deleted GRAPHICAL reader annotations whose idref
            // matches the new canvas, compared ignoring case.
            for (Annotation annotation : ServiceLocator.getReaderManager().getAnnotationSet()
                    .getAnnotations()) {
                if (annotation != null && !annotation.isDeleted() && annotation.getType().equals(AnnotationType
                        .GRAPHICAL) && annotation.getIdRef().equalsIgnoreCase(idRef)) {
                    // uniquement pour la ressource dont le canvas vient d'être créé
                    owner.listener.loadGraphicalData(annotation.getIdRef(), annotation.getContent());
                }
            }

        }
    }
}
