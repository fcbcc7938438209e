/*
 * Reads and writes one user's annotations for one book through the annotation repository from
 * ServiceLocator, and tells registered listeners about changes. Query methods either pass the
 * stored bookId and userId to a repository finder or filter the text annotations in memory into a
 * new list. Writes go to the repository first and notify listeners after, so a listener that
 * queries again sees the stored state. The static finders take their own ids and are not tied to
 * an instance.
 */
package fr.pelnodex.pubreader.business.content;

import android.text.TextUtils;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.domain.model.Annotation.AnnotationOrigin;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-user view of one book's annotations. Every query is scoped to this bookId and userId. Only
 * changes made through this instance reach its listeners.
 */
public class AnnotationSet {
    
    private static final String TAG = "a";
    
    public interface AnnotationListener {

        void onAnnotationAdded(Annotation annotation);

        void onAnnotationRemoved(Annotation annotation);

        void onAnnotationUpdated(Annotation annotation);

    }

    private String bookId;

    private String userId;

    /**
     * Listeners are called in registration order. Adding the same listener twice makes it hear
     * each event twice, and removeListener drops only one copy.
     */
    private List<AnnotationListener> listeners = new ArrayList<AnnotationListener>();

    /**
     * Arguments come user first and document second. Swapping them at a call site scopes every
     * query to the wrong pair.
     */
    public AnnotationSet(final String userId, final String docId) {
        // The docId argument is kept as bookId, the scope passed to every repository query below.
        bookId = docId;
        this.userId = userId;
    }

    /**
     * Filters the text annotations, not the page annotations that getAnnotations returns, keeping
     * those whose origin equals the argument. Each call queries the repository again and builds a
     * new list, so an empty store gives an empty list.
     */
    public final List<Annotation> getAnnotationsByOrigin(AnnotationOrigin pAnotationOrigin) {
        List<Annotation> annotations = getStoredAnnotations();
        List<Annotation> list = new ArrayList<Annotation>();
        for (Annotation annotation : annotations) {
            if (annotation.getOrigin().equals(pAnotationOrigin)) {
                list.add(annotation);
            }
        }
        return list;
    }

    /**
     * Reads findSlideAnnotations rather than the store used by the other filters. Keeps only items
     * whose slide id matches case-insensitively and whose origin is SLIDESHOW or COMPARATOR. A
     * null or empty slide id never matches.
     */
    public final List<Annotation> getAnnotationListBySlideId(String slideShowViewId) {
        List<Annotation> annotations = ServiceLocator.getAnnotationRepository().findSlideAnnotations(bookId, userId);
        List<Annotation> list = new ArrayList<Annotation>();
        for (Annotation annotation : annotations) {
            // The checks run left to right and stop early, so the slide id is tested for null
            // before equalsIgnoreCase is called on it.
            if (annotation.getSlideId() != null && !annotation.getSlideId().isEmpty()
                    && annotation.getSlideId().equalsIgnoreCase(slideShowViewId)
                    && (annotation.getOrigin().equals(AnnotationOrigin.SLIDESHOW) || annotation
                            .getOrigin().equals(AnnotationOrigin.COMPARATOR))) {
                list.add(annotation);
            }
        }
        return list;
    }

    /**
     * Text annotations from the repository are the source for both in-memory filters, by origin
     * and by type.
     */
    private List<Annotation> getStoredAnnotations() {
        return ServiceLocator.getAnnotationRepository().findTextAnnotations(bookId, userId);
    }

    /**
     * Returns the repository's page annotations for this book and user, not the text annotations
     * the filters use.
     */
    public final List<Annotation> getAnnotations() {
        return ServiceLocator.getAnnotationRepository().findPageAnnotations(bookId, userId);
    }

    /**
     * Same scan as getAnnotationsByOrigin, matching the annotation type instead.
     */
    public final List<Annotation> getAnnotationByType(Annotation.AnnotationType pAnnotationType) {
        List<Annotation> list = new ArrayList<Annotation>();
        for (Annotation annotation : getStoredAnnotations()) {
            if (annotation.getType().equals(pAnnotationType)) {
                list.add(annotation);
            }
        }
        return list;

    }

    /**
     * Passes only the id, with no book or user scope from an instance.
     */
    public static Annotation getAnnotationById(String pAnnotationId) {
        return ServiceLocator.getAnnotationRepository().findAnnotationById(pAnnotationId);
    }

    public final void addAnnotation(Annotation annotation) {
        // The new id joins the annotation's own book id with the current time in milliseconds, so
        // book id "b12" at time 42 gives "b1242". Any existing id is overwritten, and the author
        // becomes this set's userId.
        annotation.setId(annotation.getBookId() + System.currentTimeMillis());
        annotation.setAuthor(userId);
        // The row is inserted before listeners hear onAnnotationAdded, so they receive it with its
        // assigned id.
        ServiceLocator.getAnnotationRepository().insertAnnotation(annotation);
        notifyAdded(annotation);
    }

    public final void saveAnnotation(Annotation pAnnotation) {
        // A null or empty id sends the annotation through addAnnotation, which assigns a new id
        // and author.
        if (TextUtils.isEmpty(pAnnotation.getId())) {
            addAnnotation(pAnnotation);
        } else if (ServiceLocator.getAnnotationRepository().updateAnnotation(pAnnotation)) {
            notifyUpdated(pAnnotation);
        }
    }

    /**
     * Without a server id (null, empty, or the text "null" in any case) the annotation is deleted
     * outright. With one, it is kept and saved with its deleted flag set. Listeners get
     * onAnnotationRemoved in both cases.
     */
    public final void deleteAnnotation(Annotation annotation) {
        // The flag is set before either branch, so even an annotation removed outright leaves the
        // caller's object marked deleted.
        annotation.setDeleted(true);
        if (annotation.getServerId() == null || annotation.getServerId().isEmpty()
                || annotation.getServerId().equalsIgnoreCase("null")) {
            ServiceLocator.getAnnotationRepository().deleteAnnotation(annotation);
        } else {
            ServiceLocator.getAnnotationRepository().updateAnnotation(annotation);
        }
        notifyDeleted(annotation);
    }

    public final void addListener(AnnotationListener annotationListener) {
        listeners.add(annotationListener);
    }

    public final void removeListener(AnnotationListener annotationListener) {
        listeners.remove(annotationListener);
    }

    private void notifyAdded(Annotation annotation) {
        for (AnnotationListener listener : listeners) {
            listener.onAnnotationAdded(annotation);
        }
    }

    private void notifyDeleted(Annotation annotation) {
        for (AnnotationListener listener : listeners) {
            listener.onAnnotationRemoved(annotation);
        }
    }

    private void notifyUpdated(Annotation annotation) {
        for (AnnotationListener listener : listeners) {
            listener.onAnnotationUpdated(annotation);
        }
    }

    /**
     * This and the other static finders use the ids passed in, not the book and user of an
     * instance.
     */
    public static Annotation findGraphicalAnnotation(String bookId, String userId, String idRef) {
        return ServiceLocator.getAnnotationRepository().findGraphicalAnnotation(bookId, userId, idRef);
    }

    /**
     * The slide filter is part of the repository query here, unlike getAnnotationListBySlideId,
     * which filters in memory.
     */
    public final List<Annotation> getComparatorAnnotations(String slideId) {
        return ServiceLocator.getAnnotationRepository().findComparatorAnnotations(bookId, userId, slideId);
    }
    
    public final List<Annotation> getSlideshowWidgetAnnotations(String slideId) {
        return ServiceLocator.getAnnotationRepository().findSlideshowWidgetAnnotations(bookId, userId, slideId);
    }
    
    public static Annotation findSlideshowAnnotation(String bookId, String userId, String idRef,
            String slideId) {
        return ServiceLocator.getAnnotationRepository().findSlideshowAnnotation(bookId, userId, idRef, slideId);
    }

    public static Annotation findComparatorAnnotation(String bookId, String userId, String idRef,
            String slideId) {
        return ServiceLocator.getAnnotationRepository().findComparatorAnnotation(bookId, userId, idRef, slideId);
    }

    public final List<Annotation> getReaderWidgetAnnotations() {
        return ServiceLocator.getAnnotationRepository().findReaderWidgetAnnotations(bookId, userId);
    }

    public final List<Annotation> getSlideshowAnnotations(String pSlideId) {
        return ServiceLocator.getAnnotationRepository().findSlideshowAnnotations(bookId, userId, pSlideId);
    }

}
