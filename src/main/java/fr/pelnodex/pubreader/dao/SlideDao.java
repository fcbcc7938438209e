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

    fr.pelnodex.pubreader.domain.model.Presentation getSlideshow(String slideshowId);

    void saveSlideshow(fr.pelnodex.pubreader.domain.model.Presentation slideshow);

    fr.pelnodex.pubreader.domain.model.Presentation createSlideshow(SlideshowEntityWeb entity, String idRef, String selector, String bookId);

    SlideshowEntityWeb toSlideshowEntity(fr.pelnodex.pubreader.domain.model.Presentation slideshow);

    fr.pelnodex.pubreader.domain.model.Presentation.Slide createSlideFromEntity(SlideEntityWeb entity, String book, String idRef, Context context);

    SlideEntityWeb toSlideEntity(fr.pelnodex.pubreader.domain.model.Presentation.Slide slide, Context context);

    List<fr.pelnodex.pubreader.domain.model.Presentation> getSlidesByBook(String bookId, String spineHref);

    boolean deleteSlideElement(fr.pelnodex.pubreader.domain.model.Presentation.Slide slide);

    boolean isSlideElementSaved(fr.pelnodex.pubreader.domain.model.Presentation.Slide slide);

    fr.pelnodex.pubreader.domain.model.Presentation.Slide getSlideElement(String presentationId);

    boolean isSlideshowSaved(fr.pelnodex.pubreader.domain.model.Presentation presentation);

    long countSlideshowSlides(fr.pelnodex.pubreader.domain.model.Presentation presentation);

    List<fr.pelnodex.pubreader.domain.model.Presentation.Slide> getSlideElementsForSlide(String slideId);

    void saveSlideElement(fr.pelnodex.pubreader.domain.model.Presentation.Slide slide);

    int countSlides(String id);
}
