/*
 * Declares slide storage keyed by slide id, listing and counting of a slideshow's slides, and
 * removal of one annotation by its row key.
 */
package fr.pelnodex.pubreader.data.dao;

import fr.pelnodex.pubreader.data.entity.SlideEntity;

import java.util.List;

public interface SlideDao {

    boolean insertSlide(SlideEntity slide);

    boolean updateSlide(SlideEntity slide);

    boolean deleteSlide(String slideId);

    boolean deleteAnnotationById(String annotationId);

    SlideEntity getSlide(String slideId);

    List<SlideEntity> listSlides(String slideshowId);

    int countSlides(String slideshowId);

}
