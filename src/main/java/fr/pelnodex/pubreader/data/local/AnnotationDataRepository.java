package fr.pelnodex.pubreader.data.local;

import fr.pelnodex.pubreader.dao.AnnotationDao;
import fr.pelnodex.pubreader.data.dao.DaoFactory;
import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;
import fr.pelnodex.pubreader.data.entity.mapper.data.AnnotationEntityDataMapper;
import fr.pelnodex.pubreader.domain.model.Annotation;

import java.util.List;

/**
 * Local annotation repository. Each query method takes a DAO from database.create() and passes the
 * entity result through the shared mapper to get domain Annotation objects.
 */
public final class AnnotationDataRepository implements AnnotationDao {
    //region Variables

    private static AnnotationDataRepository instance = null;
    private final DaoFactory database;
    private final AnnotationEntityDataMapper mapper;
    //endregion

    //region Constructor

    /**
     * Singleton
     */
    public static synchronized AnnotationDataRepository getInstance(final DaoFactory database, final AnnotationEntityDataMapper mapper) {
        // Only the first call's database and mapper are used. Later callers get the same instance
        // whatever they pass, so the pair cannot be replaced after first use.
        if (instance == null) instance = new AnnotationDataRepository(database, mapper);
        return instance;
    }

    /**
     * Private Constructor (Singleton)
     */
    private AnnotationDataRepository(DaoFactory database, AnnotationEntityDataMapper mapper) {
        // The check runs before any field is set and before instance is assigned, so a rejected
        // construction never becomes the shared instance.
        if (database == null || mapper == null)
            throw new IllegalArgumentException("Invalid null parameters in constructor!!!");
        this.database = database;
        this.mapper = mapper;
    }

    //endregion

    //region AnnotationDao Implements

    @Override
    public Annotation findAnnotationById(String id) {
        // The DAO is fetched per call instead of being held in a field, so no DAO reference is
        // kept between methods.
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        return mapper.transform(dao.getAnnotation(id));
    }

    @Override
    public List<Annotation> findPageAnnotations(String idBook, String idPage) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        return mapper.transform(dao.listPageAnnotations(idBook, idPage));
    }

    @Override
    public List<Annotation> findSlideAnnotations(String isbn, String bookId) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        return mapper.transform(dao.listSlideAnnotations(isbn, bookId));
    }

    @Override
    public List<Annotation> findTextAnnotations(String cfi, String cfiEnd) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        // cfi and cfiEnd are handed to the DAO unchanged as the two ends of the text range.
        return mapper.transform(dao.listTextAnnotations(cfi, cfiEnd));
    }

    @Override
    public Annotation findGraphicalAnnotation(String annotation, String bookId, String note) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        return mapper.transform(dao.findGraphicalAnnotation(annotation, bookId, note));
    }

    @Override
    public List<Annotation> findSlideshowAnnotations(String annotation, String bookId, String page) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        return mapper.transform(dao.listSlideshowAnnotations(annotation, bookId, page));
    }

    @Override
    public List<Annotation> findComparatorAnnotations(String annotation, String bookId, String second) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        return mapper.transform(dao.listComparatorAnnotations(annotation, bookId, second));
    }

    @Override
    public Annotation findSlideshowAnnotation(String annotation, String bookId, String second, String note) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        return mapper.transform(dao.findSlideshowAnnotation(annotation, bookId, second, note));
    }

    @Override
    public Annotation findComparatorAnnotation(String annotation, String bookId, String second, String note) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        return mapper.transform(dao.findComparatorAnnotation(annotation, bookId, second, note));
    }

    @Override
    public List<Annotation> findSlideshowWidgetAnnotations(String annotation, String bookId, String second) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        return mapper.transform(dao.listSlideshowWidgetAnnotations(annotation, bookId, second));
    }

    @Override
    public List<Annotation> findReaderWidgetAnnotations(String idBook, String page) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        return mapper.transform(dao.listReaderWidgetAnnotations(idBook, page));
    }

    @Override
    public AnnotationEntityWeb toWebAnnotation(Annotation annotation) {
        // Mapping only: no DAO is created, and nothing is read or written here.
        return this.mapper.transformToEntityWeb(annotation);
    }

    @Override
    public Annotation fromWeb(AnnotationEntityWeb entityWeb, String bookId, String pageId, String colorHex) {
        return this.mapper.transformFromEntityWeb(entityWeb, bookId, pageId, colorHex);
    }

    @Override
    public Annotation.AnnotationType toAnnotationType(AnnotationEntityWeb.Type type) {
        return this.mapper.convertTypeAnnotation(type);
    }

    @Override
    public boolean deleteAnnotation(Annotation annotation) {
        return this.database.create().deleteAnnotation(annotation.getId());
    }

    @Override
    public boolean updateAnnotation(Annotation annotation) {
        return this.database.create().updateAnnotation(this.mapper.transformToEntity(annotation));
    }

    @Override
    public void saveAnnotation(Annotation annotation) {
        this.database.create().insertAnnotation(this.mapper.transformToEntity(annotation));
    }

    @Override
    public void deleteAnnotationsForSlide(String slideId) {
        this.database.create().deleteSlideAnnotations(slideId);
    }

    @Override
    public Annotation findWidgetAnnotation(String id, String cfi, String color) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        // All three values, id, cfi and color, go into a single lookup, and the single result is
        // mapped.
        return mapper.transform(dao.findWidgetAnnotation(id, cfi, color));
    }

    @Override
    public Annotation findSlideshowWidgetAnnotation(String isbn, String user, String bookId, String id, String cfi) {
        fr.pelnodex.pubreader.data.dao.AnnotationDao dao = this.database.create();
        // The widget id and slide id identify the widget; the idref is not part of the lookup
        return mapper.transform(dao.findSlideshowAnnotationOnSlide(isbn, user, bookId, cfi));
    }

    //endregion
}
