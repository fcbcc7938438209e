package fr.pelnodex.pubreader.dao;

import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;

import java.util.List;

/**
 * DAO for all annotations.
 *
 */
public interface AnnotationDao {

    /**
     * Insert an annotation entity into this data access object.
     *
     * @param entity
     *            the annotation entity to insert.
     * @return the created annotation.
     */
    fr.pelnodex.pubreader.model.Annotation insertAnnotation(AnnotationEntityWeb entity, String endOffset, String providerUri, String selector);

    fr.pelnodex.pubreader.model.Annotation.Type getAnnotationsByType(AnnotationEntityWeb.Type type);

    fr.pelnodex.pubreader.model.Annotation getAnnotationById(String id);

    fr.pelnodex.pubreader.model.Annotation createAnnotation(String selector, String startOffset, String endOffset);

    fr.pelnodex.pubreader.model.Annotation createAnnotationWithNote(String selector, String startOffset, String endOffset, String note);

    fr.pelnodex.pubreader.model.Annotation createAnnotationFull(String selector, String startOffset, String endOffset, String note, String tag);

    /**
     * Find all annotations associated with the given page uri.
     *
     * @param pageUri
     *            of the page to show annotations for
     * @return the list of annotations for the page.
     */
    List<fr.pelnodex.pubreader.model.Annotation> getAnnotationsForPage(String pageUri, String selector);

    AnnotationEntityWeb toAnnotationEntity(fr.pelnodex.pubreader.model.Annotation annotation);

    fr.pelnodex.pubreader.model.Annotation createAnnotationForSlide(String selector, String startOffset, String endOffset, String note);

    List<fr.pelnodex.pubreader.model.Annotation> getAnnotationsForBook(String bookId, String idRef);

    List<fr.pelnodex.pubreader.model.Annotation> getAnnotationsForFile(String selector, String startOffset, String endOffset);

    void deleteAnnotationsForBook(String book);

    boolean deleteAnnotation(fr.pelnodex.pubreader.model.Annotation annotation);

    List<fr.pelnodex.pubreader.model.Annotation> getAnnotationsByRange(String selector, String startOffset);

    List<fr.pelnodex.pubreader.model.Annotation> getAnnotationsByTag(String bookId, String selector, String tag);

    boolean updateAnnotation(fr.pelnodex.pubreader.model.Annotation annotation);

    List<fr.pelnodex.pubreader.model.Annotation> getAnnotationsByDate(String bookId, String timestamp);

    List<fr.pelnodex.pubreader.model.Annotation> getAnnotationsByColor(String bookId, String identifier, String color);

    void saveAnnotation(fr.pelnodex.pubreader.model.Annotation annotation);

    fr.pelnodex.pubreader.model.Annotation findAnnotation(String ibook, String bookId, String href);
}
