package fr.pelnodex.pubreader.business.content;

import android.text.TextUtils;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.domain.model.Annotation.AnnotationOrigin;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-page view of one book's annotations. Every query is scoped to this bookId and pageId. Only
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

    private String pageId;

    private List<AnnotationListener> listeners = new ArrayList<AnnotationListener>();

    /**
     * Arguments come page first and document second. Swapping them at a call site scopes every
     * query to the wrong pair.
     */
    public AnnotationSet(final String pageId, final String docId) {
        bookId = docId;
        this.pageId = pageId;
    }

    /**
     * Filters the stored annotations in memory. getOrigin() is called on each one, so every stored
     * annotation must have an origin.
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
        List<Annotation> annotations = ServiceLocator.getAnnotationRepository().findSlideAnnotations(bookId, pageId);
        List<Annotation> list = new ArrayList<Annotation>();
        for (Annotation annotation : annotations) {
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
     * Shared source for the origin and type filters.
     */
    private List<Annotation> getStoredAnnotations() {
        return ServiceLocator.getAnnotationRepository().findTextAnnotations(bookId, pageId);
    }

    public final List<Annotation> getAnnotations() {
        return ServiceLocator.getAnnotationRepository().findPageAnnotations(bookId, pageId);
    }

    public final List<Annotation> getAnnotationByType(Annotation.AnnotationType pAnnotationType) {
        List<Annotation> list = new ArrayList<Annotation>();
        for (Annotation annotation : getStoredAnnotations()) {
            if (annotation.getType().equals(pAnnotationType)) {
                list.add(annotation);
            }
        }
        return list;

    }

    public static Annotation getAnnotationById(String pAnnotationId) {
        return ServiceLocator.getAnnotationRepository().findAnnotationById(pAnnotationId);
    }

    /**
     * The id is the book id followed by the current millisecond time, so book "b1" at
     * 1700000000000 gives "b11700000000000". Ids stay distinct only while two adds for one book
     * fall in different milliseconds. Listeners are told after the insert call.
     */
    public final void addAnnotation(Annotation annotation) {
        annotation.setId(annotation.getBookId() + System.currentTimeMillis());
        annotation.setAuthor(pageId);
        ServiceLocator.getAnnotationRepository().insertAnnotation(annotation);
        notifyAdded(annotation);
    }

    /**
     * A null or empty id means the annotation was never stored, so it goes through addAnnotation
     * and gets a fresh id. Otherwise listeners hear of it only when the repository reports the
     * update succeeded.
     */
    public final void saveAnnotation(Annotation pAnnotation) {
        if (TextUtils.isEmpty(pAnnotation.getId())) {
            addAnnotation(pAnnotation);
        } else if (ServiceLocator.getAnnotationRepository().updateAnnotation(pAnnotation)) {
            notifyUpdated(pAnnotation);
        }
    }

    /**
     * Without a server id (null, empty, or the text "null" in any case) the annotation is deleted
     * outright. With one, it is kept and saved with its dirty flag set. Listeners get
     * onAnnotationRemoved in both cases.
     */
    public final void deleteAnnotation(Annotation annotation) {
        annotation.setDirty(true);
        if (annotation.getServerId() == null || annotation.getServerId().isEmpty()
                || annotation.getServerId().equalsIgnoreCase("null")) {
            ServiceLocator.getAnnotationRepository().deleteAnnotation(annotation);
        } else {
            ServiceLocator.getAnnotationRepository().updateAnnotation(annotation);
        }
        notifyDeleted(annotation);
    }

    /**
     * The list allows duplicates, so a listener added twice is notified twice. Adding or removing
     * a listener from inside a callback throws ConcurrentModificationException, because the notify
     * loops iterate this list directly.
     */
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

    public static Annotation findAnnotation(String docId, String pageId, String serverId) {
        return ServiceLocator.getAnnotationRepository().findGraphicalAnnotation(docId, pageId, serverId);
    }

    public final List<Annotation> getAnnotationsForKey(String startCfi) {
        return ServiceLocator.getAnnotationRepository().findComparatorAnnotations(bookId, pageId, startCfi);
    }
    
    public final List<Annotation> getAnnotationsForValue(String cfi) {
        return ServiceLocator.getAnnotationRepository().findSlideshowWidgetAnnotations(bookId, pageId, cfi);
    }
    
    public static Annotation findAnnotationByOrigin(String docId, String pageId, String serverId,
            String origin) {
        return ServiceLocator.getAnnotationRepository().findSlideshowAnnotation(docId, pageId, serverId, origin);
    }

    public static Annotation findAnnotationByType(String docId, String pageId, String serverId,
            String type) {
        return ServiceLocator.getAnnotationRepository().findComparatorAnnotation(docId, pageId, serverId, type);
    }

    public final List<Annotation> getAnnotationsByBook() {
        return ServiceLocator.getAnnotationRepository().findReaderWidgetAnnotations(bookId, pageId);
    }

    public final List<Annotation> getAnnotationsForSlide(String pSlideId) {
        return ServiceLocator.getAnnotationRepository().findSlideshowAnnotations(bookId, pageId, pSlideId);
    }

}
