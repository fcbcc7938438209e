/*
 * Links the SlideDao interface to the data layer for both slideshows (Presentation) and their
 * slides (Presentation.Slide), each with its own mapper. Queries and writes ask the shared
 * DaoFactory for a DAO at call time and convert through slideshowMapper or slideMapper. The web
 * conversion methods use only the mappers, and the slide ones also take an Android Context.
 * deleteSlide is the only method that makes two DAO calls.
 */
package fr.pelnodex.pubreader.data.local;

import android.content.Context;

import fr.pelnodex.pubreader.dao.SlideDao;
import fr.pelnodex.pubreader.data.dao.DaoFactory;
import fr.pelnodex.pubreader.data.entity.SlideEntityWeb;
import fr.pelnodex.pubreader.data.entity.SlideshowEntityWeb;
import fr.pelnodex.pubreader.data.entity.mapper.data.SlideEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.SlideshowEntityDataMapper;
import fr.pelnodex.pubreader.domain.model.Presentation;

import java.util.List;

public final class SlideshowDataRepository implements SlideDao {

    private static SlideshowDataRepository instance = null;
    private final DaoFactory database;
    /**
     * Slideshow methods use slideshowMapper and slide methods use slideMapper; no single call uses
     * both.
     */
    private final SlideshowEntityDataMapper slideshowMapper;
    private final SlideEntityDataMapper slideMapper;

    /**
     * Singleton
     */
    public static synchronized SlideshowDataRepository getInstance(final DaoFactory database,
                                                                   final SlideshowEntityDataMapper slideshowMapper,
                                                                   final SlideEntityDataMapper slideMapper) {
        // The arguments count only on the first call; afterwards the stored instance is returned
        // whatever is passed.
        if (instance == null)
            instance = new SlideshowDataRepository(database, slideshowMapper, slideMapper);
        return instance;
    }

    /**
     * Private Constructor (Singleton)
     */
    private SlideshowDataRepository(DaoFactory database,
                                    SlideshowEntityDataMapper slideshowMapper,
                                    SlideEntityDataMapper slideMapper) {
        if (database == null || slideshowMapper == null) {
            throw new IllegalArgumentException("Invalid null parameters in constructor!!!");
        }
        this.database = database;
        this.slideshowMapper = slideshowMapper;
        this.slideMapper = slideMapper;
    }

    //region SlideDao Implements

    @Override
    public Presentation findSlideshowById(String id) {
        fr.pelnodex.pubreader.data.dao.SlideshowDao dao = this.database.create();
        return this.slideshowMapper.transform(dao.getSlideshow(id));
    }

    @Override
    public List<Presentation> findSlideshows(String id, String type) {
        fr.pelnodex.pubreader.data.dao.SlideshowDao dao = this.database.create();
        // id and type go to the DAO unchanged as its filter, and the mapper converts the whole
        // resulting list.
        return this.slideshowMapper.transform(dao.listSlideshows(id, type));
    }

    @Override
    public long insertSlideshow(Presentation slideshow) {
        // Returns the DAO's long result directly, while the slide writes below return booleans.
        return this.database.create().insertSlideshow(this.slideshowMapper.transformToEntity(slideshow));
    }

    @Override
    public boolean updateSlideshow(Presentation mSlideshow) {
        return this.database.create().updateSlideshow(this.slideshowMapper.transformToEntity(mSlideshow));
    }

    @Override
    public void deleteSlideshow(Presentation mSlideshow) {
        // Only the slideshow id is sent; unlike deleteSlide, no second DAO call follows.
        this.database.create().deleteSlideshow(mSlideshow.getId());
    }

    @Override
    public Presentation.Slide findSlideById(String id) {
        fr.pelnodex.pubreader.data.dao.SlideDao dao = this.database.create();
        return this.slideMapper.transform(dao.getSlide(id));
    }

    @Override
    public List<Presentation.Slide> findSlides(String idSlideshow) {
        fr.pelnodex.pubreader.data.dao.SlideDao dao = this.database.create();
        return this.slideMapper.transform(dao.listSlides(idSlideshow));
    }

    @Override
    public int countSlides(String idSlideshow) {
        // The count comes straight from the DAO, without loading or mapping any slides.
        return this.database.create().countSlides(idSlideshow);
    }

    @Override
    public boolean insertSlide(Presentation.Slide slide) {
        return this.database.create().insertSlide(this.slideMapper.transformToEntity(slide));
    }

    @Override
    public boolean updateSlide(Presentation.Slide slide) {
        return this.database.create().updateSlide(this.slideMapper.transformToEntity(slide));
    }

    @Override
    public void deleteSlide(Presentation.Slide mSlide) {
        // One DAO object serves both deletes, and the slide itself is removed before any of its
        // annotations.
        fr.pelnodex.pubreader.data.dao.LibraryDao dao = this.database.create();
        dao.deleteSlide(mSlide.getSlideId());

        // Blank, article and page slides also have their annotations removed
        if (mSlide.getType() == Presentation.Slide.SlideType.BLANK ||
                mSlide.getType() == Presentation.Slide.SlideType.ARTICLE ||
                mSlide.getType() == Presentation.Slide.SlideType.PAGE) {
            // Slides of other types keep their annotations; the same slide id keys both deletes.
            dao.deleteSlideAnnotations(mSlide.getSlideId());
        }
    }

    @Override
    public SlideshowEntityWeb toWebSlideshow(Presentation slideshow) {
        return this.slideshowMapper.transformToEntityWeb(slideshow);
    }

    @Override
    public SlideEntityWeb toWebSlide(Presentation.Slide slide, Context context) {
        // The Context is handed on to the mapper, so converting a slide for the web needs one,
        // while converting a slideshow does not.
        return this.slideMapper.transformToEntityWeb(slide, context);
    }

    @Override
    public Presentation.Slide toSlide(SlideEntityWeb entityWeb, String isbn, String colorHex, Context context) {
        return this.slideMapper.transformFromEntityWeb(entityWeb, isbn, colorHex, context);
    }

    @Override
    public Presentation fromWeb(SlideshowEntityWeb entityWeb, String isbn, String colorHex, String user) {
        return this.slideshowMapper.transformFromEntityWeb(entityWeb, isbn, colorHex, user);
    }

    //endregion

}
