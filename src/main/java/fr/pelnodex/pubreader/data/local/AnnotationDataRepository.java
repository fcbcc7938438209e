/*
 * Answers annotation queries and writes by calling a data-layer AnnotationDao and converting
 * between its entities and the Annotation model with one AnnotationEntityDataMapper. Each method
 * asks the shared DaoFactory for a DAO when it runs, so the only state is the factory and mapper
 * fixed at construction. Reads pass their ids straight to the DAO and map what comes back. Writes
 * map the model to an entity first. The three web conversion methods use only the mapper and never
 * touch the factory.
 */
package fr.pelnodex.pubreader.data.local;

import fr.pelnodex.pubreader.dao.AnnotationDao;
import fr.pelnodex.pubreader.data.dao.DaoFactory;
import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;
import fr.pelnodex.pubreader.data.entity.mapper.data.AnnotationEntityDataMapper;
import fr.pelnodex.pubreader.domain.model.Annotation;

import java.util.List;

public final class AnnotationDataRepository implements AnnotationDao {
    //region Variables

    private static AnnotationDataRepository instance = null;
    /**
     * Hands out a data-layer DAO each time a method runs; no DAO is kept between calls.
     */
    private final DaoFactory database;
    private final AnnotationEntityDataMapper mapper;
    //endregion

    //region Constructor

    /**
     * Singleton
     */
    public static synchronized AnnotationDataRepository getInstance(final DaoFactory database, final AnnotationEntityDataMapper mapper) {
        // The arguments count only on the first call. After that the stored instance is returned
        // and any factory or mapper passed in is ignored, even a null one. Because the method is
        // synchronized, two threads cannot both see null and build two instances.
        if (instance == null) instance = new AnnotationDataRepository(database, mapper);
        return instance;
    }

    /**
     * Private Constructor (Singleton)
     */
    private AnnotationDataRepository(DaoFactory database, AnnotationEntityDataMapper mapper) {
        // Rejecting null here lets every method below use database and mapper without a check; on
        // failure instance stays null, so a later getInstance call tries again.
        if (database == null || mapper == null)
            throw new IllegalArgumentException("Invalid null parameters in constructor!!!");
        this.database = database;
        this.mapper = mapper;
    }

    //endregion

    //region AnnotationDao Implements

    @Override
    public Annotation findAnnotationById(String id) {
        // The imported interface being implemented has the same simple name AnnotationDao, so the
        // data-layer DAO has to be written with its full package name.
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        return mapper.transform(dao.getAnnotation(id));
    }

    @Override
    public List<Annotation> findPageAnnotations(String bookId, String userId) {
        // The page, slide, text, slideshow, comparator and both widget list queries share this
        // shape: one DAO list call, then mapper.transform over the whole list.
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        return mapper.transform(dao.listPageAnnotations(bookId, userId));
    }

    @Override
    public List<Annotation> findSlideAnnotations(String bookId, String userId) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        return mapper.transform(dao.listSlideAnnotations(bookId, userId));
    }

    @Override
    public List<Annotation> findTextAnnotations(String bookId, String userId) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        // bookId and userId are handed to the DAO unchanged; it leaves out GRAPHICAL and WIDGET
        // annotations.
        return mapper.transform(dao.listTextAnnotations(bookId, userId));
    }

    @Override
    public Annotation findGraphicalAnnotation(String bookId, String userId, String idRef) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        // The lookup is narrowed to one idRef within the book and user, so a single Annotation
        // comes back rather than a list.
        return mapper.transform(dao.findGraphicalAnnotation(bookId, userId, idRef));
    }

    @Override
    public List<Annotation> findSlideshowAnnotations(String bookId, String userId, String slideId) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        return mapper.transform(dao.listSlideshowAnnotations(bookId, userId, slideId));
    }

    @Override
    public List<Annotation> findComparatorAnnotations(String bookId, String userId, String slideId) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        return mapper.transform(dao.listComparatorAnnotations(bookId, userId, slideId));
    }

    @Override
    public Annotation findSlideshowAnnotation(String bookId, String userId, String idRef, String slideId) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        return mapper.transform(dao.findSlideshowAnnotation(bookId, userId, idRef, slideId));
    }

    @Override
    public Annotation findComparatorAnnotation(String bookId, String userId, String idRef, String slideId) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        return mapper.transform(dao.findComparatorAnnotation(bookId, userId, idRef, slideId));
    }

    @Override
    public List<Annotation> findSlideshowWidgetAnnotations(String bookId, String userId, String slideId) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        return mapper.transform(dao.listSlideshowWidgetAnnotations(bookId, userId, slideId));
    }

    @Override
    public List<Annotation> findReaderWidgetAnnotations(String bookId, String userId) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        return mapper.transform(dao.listReaderWidgetAnnotations(bookId, userId));
    }

    @Override
    public AnnotationEntityWeb toWebAnnotation(Annotation annotation) {
        return this.mapper.transformToEntityWeb(annotation);
    }

    @Override
    public Annotation fromWeb(AnnotationEntityWeb entityWeb, String bookId, String userId, String annotationId) {
        return this.mapper.transformFromEntityWeb(entityWeb, bookId, userId, annotationId);
    }

    @Override
    public Annotation.AnnotationType toAnnotationType(AnnotationEntityWeb.Type type) {
        return this.mapper.convertTypeAnnotation(type);
    }

    @Override
    public boolean deleteAnnotation(Annotation annotation) {
        // Only the annotation's id is sent to the DAO, and the boolean is whatever the DAO
        // reports. A null annotation throws NullPointerException at getId.
        return this.database.create().deleteAnnotation(annotation.getId());
    }

    @Override
    public boolean updateAnnotation(Annotation annotation) {
        // The whole model is mapped to an entity before the update. saveAnnotation below maps it
        // the same way but gives its caller no result.
        return this.database.create().updateAnnotation(this.mapper.transformToEntity(annotation));
    }

    @Override
    public void saveAnnotation(Annotation annotation) {
        this.database.create().insertAnnotation(this.mapper.transformToEntity(annotation));
    }

    @Override
    public void deleteAnnotationsForSlide(String slideId) {
        // Deletes by slide id alone, with no book or user filter.
        this.database.create().deleteSlideAnnotations(slideId);
    }

    @Override
    public Annotation findWidgetAnnotation(String bookId, String userId, String widgetId) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        // All three values, bookId, userId and widgetId, go into a single lookup, and the single
        // result is mapped.
        return mapper.transform(dao.findWidgetAnnotation(bookId, userId, widgetId));
    }

    @Override
    public Annotation findSlideshowWidgetAnnotation(String bookId, String userId, String widgetId, String idRef, String slideId) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        // The widget id and slide id identify the widget; the idref is not part of the lookup
        return mapper.transform(dao.findSlideshowAnnotationOnSlide(bookId, userId, widgetId, slideId));
    }

    //endregion
}
