/*
 * Declares the annotation store. It covers insert, update and delete by annotation id, lookups
 * that return one matching annotation or null, and list queries. The list queries filter a user's
 * annotations for a book by slide, type and origin. SqliteLibraryDao implements it over the
 * annotations table.
 */
package fr.pelnodex.pubreader.data.dao;

import fr.pelnodex.pubreader.data.entity.AnnotationEntity;

import java.util.List;

public interface AnnotationDao {

    boolean insertAnnotation(AnnotationEntity annotation);

    boolean updateAnnotation(AnnotationEntity annotation);

    boolean deleteAnnotation(String annotationId);

    /**
     * Removes every annotation on the slide and reports no result, not even a count.
     */
    void deleteSlideAnnotations(String slideId);

    AnnotationEntity getAnnotation(String annotationId);

    AnnotationEntity findGraphicalAnnotation(String bookId, String userId, String idref);

    AnnotationEntity findSlideshowAnnotation(String bookId, String userId, String idref, String slideId);

    AnnotationEntity findSlideshowAnnotationOnSlide(String bookId, String userId, String widgetId, String slideId);

    AnnotationEntity findWidgetAnnotation(String bookId, String userId, String widgetId);

    /**
     * In SqliteLibraryDao, slide and page lists split annotations by whether slide_id is set.
     */
    List<AnnotationEntity> listSlideAnnotations(String bookId, String userId);

    List<AnnotationEntity> listPageAnnotations(String bookId, String userId);

    List<AnnotationEntity> listTextAnnotations(String bookId, String userId);

    List<AnnotationEntity> listReaderWidgetAnnotations(String bookId, String userId);

    List<AnnotationEntity> listSlideshowWidgetAnnotations(String bookId, String userId, String slideId);

    List<AnnotationEntity> listSlideshowAnnotations(String bookId, String userId, String slideId);

    AnnotationEntity findComparatorAnnotation(String bookId, String userId, String idref, String slideId);

    List<AnnotationEntity> listComparatorAnnotations(String bookId, String userId, String slideId);
}
