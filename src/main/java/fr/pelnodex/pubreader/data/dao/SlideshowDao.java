/*
 * Declares slideshow storage; insertSlideshow returns the new row id rather than a boolean, and
 * listing filters by book and owner.
 */
package fr.pelnodex.pubreader.data.dao;

import fr.pelnodex.pubreader.data.entity.SlideshowEntity;

import java.util.List;

public interface SlideshowDao {

    long insertSlideshow(SlideshowEntity slideshow);

    boolean updateSlideshow(SlideshowEntity slideshow);

    List<SlideshowEntity> listSlideshows(String bookId, String ownerId);

    boolean deleteSlideshow(String slideshowId);

    SlideshowEntity getSlideshow(String id);
}
