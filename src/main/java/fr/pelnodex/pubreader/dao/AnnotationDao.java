/*
 * Declares annotation storage for a book and user. It covers conversion between the web entity and
 * the domain model, lookups that narrow by a ref, slide or widget id, and save, update and delete.
 * The default methods are other names that forward to the abstract ones unchanged. An
 * implementation therefore supplies only the abstract set, and both names for an operation always
 * behave the same.
 */
package fr.pelnodex.pubreader.dao;

import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;

import java.util.List;

/**
 * DAO for all annotations.
 *
 */
public interface AnnotationDao {

    /**
     * Builds an annotation from its web form.
     *
     * @param entity
     *            the annotation entity to convert.
     * @return the created annotation.
     */
    fr.pelnodex.pubreader.domain.model.Annotation fromWeb(AnnotationEntityWeb entity, String bookId, String userId, String annotationId);

    fr.pelnodex.pubreader.domain.model.Annotation.AnnotationType toAnnotationType(AnnotationEntityWeb.Type type);

    fr.pelnodex.pubreader.domain.model.Annotation findAnnotationById(String id);

    /**
     * Graphical, comparator and slideshow lookups are all keyed on bookId, userId and idRef. The
     * slideshow and comparator forms also take slideId, and the widget form adds widgetId.
     */
    fr.pelnodex.pubreader.domain.model.Annotation findGraphicalAnnotation(String bookId, String userId, String idRef);

    fr.pelnodex.pubreader.domain.model.Annotation findSlideshowAnnotation(String bookId, String userId, String idRef, String slideId);

    fr.pelnodex.pubreader.domain.model.Annotation findSlideshowWidgetAnnotation(String bookId, String userId, String widgetId, String idRef, String slideId);

    /**
     * Find all annotations not on a slide.
     *
     * @param bookId
     *            of the book to show annotations for
     * @return the list of annotations for the book.
     */
    List<fr.pelnodex.pubreader.domain.model.Annotation> findPageAnnotations(String bookId, String userId);

    AnnotationEntityWeb toWebAnnotation(fr.pelnodex.pubreader.domain.model.Annotation annotation);

    fr.pelnodex.pubreader.domain.model.Annotation findComparatorAnnotation(String bookId, String userId, String idRef, String slideId);

    List<fr.pelnodex.pubreader.domain.model.Annotation> findSlideAnnotations(String bookId, String userId);

    List<fr.pelnodex.pubreader.domain.model.Annotation> findSlideshowAnnotations(String bookId, String userId, String slideId);

    /**
     * This is keyed only on slideId, with no book or user argument.
     */
    void deleteAnnotationsForSlide(String slideId);

    boolean deleteAnnotation(fr.pelnodex.pubreader.domain.model.Annotation annotation);

    List<fr.pelnodex.pubreader.domain.model.Annotation> findTextAnnotations(String bookId, String userId);

    List<fr.pelnodex.pubreader.domain.model.Annotation> findComparatorAnnotations(String bookId, String userId, String slideId);

    boolean updateAnnotation(fr.pelnodex.pubreader.domain.model.Annotation annotation);

    List<fr.pelnodex.pubreader.domain.model.Annotation> findReaderWidgetAnnotations(String bookId, String userId);

    List<fr.pelnodex.pubreader.domain.model.Annotation> findSlideshowWidgetAnnotations(String bookId, String userId, String slideId);

    void saveAnnotation(fr.pelnodex.pubreader.domain.model.Annotation annotation);

    fr.pelnodex.pubreader.domain.model.Annotation findWidgetAnnotation(String bookId, String userId, String widgetId);

    /**
     * This passes all four arguments to fromWeb unchanged.
     */
    default fr.pelnodex.pubreader.domain.model.Annotation toAnnotation(AnnotationEntityWeb entity, String bookId, String userId, String annotationId) {
        return fromWeb(entity, bookId, userId, annotationId);
    }

    default fr.pelnodex.pubreader.domain.model.Annotation findById(String id) {
        return findAnnotationById(id);
    }

    /**
     * insertAnnotation and save both reach saveAnnotation, so neither one separates a new
     * annotation from an existing one.
     */
    default void insertAnnotation(fr.pelnodex.pubreader.domain.model.Annotation annotation) {
        saveAnnotation(annotation);
    }

    default void save(fr.pelnodex.pubreader.domain.model.Annotation annotation) {
        saveAnnotation(annotation);
    }

    /**
     * update returns the boolean from updateAnnotation unchanged, as delete does for
     * deleteAnnotation.
     */
    default boolean update(fr.pelnodex.pubreader.domain.model.Annotation annotation) {
        return updateAnnotation(annotation);
    }

    default boolean delete(fr.pelnodex.pubreader.domain.model.Annotation annotation) {
        return deleteAnnotation(annotation);
    }

    default void deleteBySlideId(String slideId) {
        deleteAnnotationsForSlide(slideId);
    }
}
