/*
 * Declares storage for presentations and their slides. It covers conversion between web entities
 * and the domain model, lookups, inserts, updates, deletes and a slide count. The default methods
 * are aliases for the abstract ones. The overloads of update and delete are chosen by argument
 * type, so a Presentation and a Slide reach different abstract methods.
 */
package fr.pelnodex.pubreader.dao;

import android.content.Context;

import fr.pelnodex.pubreader.data.entity.SlideEntityWeb;
import fr.pelnodex.pubreader.data.entity.SlideshowEntityWeb;

import java.util.List;

/**
 * DAO for all slideshows and slides.
 *
 */
public interface SlideDao {

    fr.pelnodex.pubreader.domain.model.Presentation findSlideshowById(String slideshowId);

    void deleteSlideshow(fr.pelnodex.pubreader.domain.model.Presentation slideshow);

    fr.pelnodex.pubreader.domain.model.Presentation fromWeb(SlideshowEntityWeb entity, String bookId, String userId, String slideshowId);

    SlideshowEntityWeb toWebSlideshow(fr.pelnodex.pubreader.domain.model.Presentation slideshow);

    /**
     * Slide conversion in both directions takes a Context, unlike presentation conversion.
     */
    fr.pelnodex.pubreader.domain.model.Presentation.Slide toSlide(SlideEntityWeb entity, String slideshowId, String slideId, Context context);

    SlideEntityWeb toWebSlide(fr.pelnodex.pubreader.domain.model.Presentation.Slide slide, Context context);

    List<fr.pelnodex.pubreader.domain.model.Presentation> findSlideshows(String bookId, String userId);

    boolean updateSlide(fr.pelnodex.pubreader.domain.model.Presentation.Slide slide);

    boolean insertSlide(fr.pelnodex.pubreader.domain.model.Presentation.Slide slide);

    fr.pelnodex.pubreader.domain.model.Presentation.Slide findSlideById(String slideId);

    boolean updateSlideshow(fr.pelnodex.pubreader.domain.model.Presentation presentation);

    /**
     * This is the only insert that returns a long, and save passes that value on unchanged.
     */
    long insertSlideshow(fr.pelnodex.pubreader.domain.model.Presentation presentation);

    List<fr.pelnodex.pubreader.domain.model.Presentation.Slide> findSlides(String slideshowId);

    void deleteSlide(fr.pelnodex.pubreader.domain.model.Presentation.Slide slide);

    int countSlides(String id);

    /**
     * save inserts the presentation, while update and saveSlideshow both call updateSlideshow.
     */
    default long save(fr.pelnodex.pubreader.domain.model.Presentation presentation) {
        return insertSlideshow(presentation);
    }

    default boolean update(fr.pelnodex.pubreader.domain.model.Presentation presentation) {
        return updateSlideshow(presentation);
    }

    /**
     * Despite its name, this updates rather than inserts. A new presentation has to go through
     * save.
     */
    default boolean saveSlideshow(fr.pelnodex.pubreader.domain.model.Presentation presentation) {
        return updateSlideshow(presentation);
    }

    default fr.pelnodex.pubreader.domain.model.Presentation.Slide getSlide(String slideId) {
        return findSlideById(slideId);
    }

    default List<fr.pelnodex.pubreader.domain.model.Presentation.Slide> getSlides(String slideshowId) {
        return findSlides(slideshowId);
    }

    default boolean insert(fr.pelnodex.pubreader.domain.model.Presentation.Slide slide) {
        return insertSlide(slide);
    }

    default boolean update(fr.pelnodex.pubreader.domain.model.Presentation.Slide slide) {
        return updateSlide(slide);
    }

    /**
     * Like update(Slide), this calls updateSlide. Only insert(Slide) reaches insertSlide.
     */
    default boolean saveSlide(fr.pelnodex.pubreader.domain.model.Presentation.Slide slide) {
        return updateSlide(slide);
    }

    /**
     * removeSlide and delete(Slide) both forward to deleteSlide.
     */
    default void removeSlide(fr.pelnodex.pubreader.domain.model.Presentation.Slide slide) {
        deleteSlide(slide);
    }

    default void delete(fr.pelnodex.pubreader.domain.model.Presentation.Slide slide) {
        deleteSlide(slide);
    }
}
