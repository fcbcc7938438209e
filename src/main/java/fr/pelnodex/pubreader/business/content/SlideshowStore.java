/*
 * Loads presentations together with their slides from the slideshow repository and writes them
 * back. Writes that change a slide also refresh the parent presentation's date and save the
 * presentation before the slide.
 */
package fr.pelnodex.pubreader.business.content;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.domain.model.Presentation.Slide;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Presentation persistence. Instance methods are scoped to one book and page; the static methods are
 * not scoped.
 */
public class SlideshowStore {

	private static final String TAG = "o";

	private String bookId;
	private String pageId;
	private List<Object> items;

	public SlideshowStore(final String pageId, final String bookId) {
		items = new ArrayList<Object>();
		this.bookId = bookId;
		this.pageId = pageId;
	}

	public final List<Presentation> getSlideshows() {
		
		// Each presentation's slides are loaded with a separate query and attached before the list
		// is returned.
		List<Presentation> slideshowList = ServiceLocator.getSlideshowRepository().findSlideshows(bookId, pageId);
		
		for (Presentation slideshow : slideshowList) {
			List<Slide> items = ServiceLocator.getSlideshowRepository().findSlides(slideshow.getId());
			slideshow.setSlides(items);
		}
		
		return slideshowList;
	}

	public static Presentation getSlideshowById(final String id) {
		// The result is used without a null check, so the id must name a stored presentation.
		Presentation slideshowView = ServiceLocator.getSlideshowRepository().findSlideshowById(id);
		List<Slide> items = ServiceLocator.getSlideshowRepository().findSlides(slideshowView.getId());
		slideshowView.setSlides(items);
		return slideshowView;
	}

	public static int getItemCount(final String id) {
		return ServiceLocator.getSlideshowRepository().countSlides(id);
	}

	public static Slide getSlideshowItem(final String itemId) {
		return ServiceLocator.getSlideshowRepository().findSlideById(itemId);
	}

	public static boolean addSlideshow(final Presentation slideShow) {
		long id = ServiceLocator.getSlideshowRepository().insertSlideshow(slideShow);
		boolean ok = true;
		// A negative insert id skips the slides and still returns true.
		if (id >= 0) {
			for (Slide item : slideShow.getSlides()) {
				item.setSlideShowId(String.valueOf(id));
				// Once one insert fails, ok stays false and the && stops further insertSlide
				// calls, so the remaining slides are not stored.
				ok = (ok && ServiceLocator.getSlideshowRepository().insertSlide(item));
			}
		}
		return ok;
	}

	public static boolean updateSlideshow(final Presentation slideshow) {
		return ServiceLocator.getSlideshowRepository().updateSlideshow(slideshow);
	}

	public static void deleteSlideshow(final Presentation slideshow) {
		// Annotations tied to each slide id are deleted before the slide itself, and the
		// presentation goes last.
		for (Slide item : slideshow.getSlides()) {
			ServiceLocator.getAnnotationRepository().deleteAnnotationsForSlide(item.getSlideId());
			ServiceLocator.getSlideshowRepository().deleteSlide(item);
		}
		ServiceLocator.getSlideshowRepository().deleteSlideshow(slideshow);
	}

	public final boolean addItemToSlideshow(final Slide item,
			final Presentation slideShow) {
		item.setSlideShowId(slideShow.getId());
		// One timestamp serves both the slide and the presentation date, so the two match exactly.
		item.setTimestamp(new Date().getTime());
		slideShow.getSlides().add(item);
		slideShow.setDate(new Date(item.getTimestamp()));
		updateSlideshow(slideShow);
		// Only the slide insert decides the result; the outcome of the presentation update is
		// ignored.
		return ServiceLocator.getSlideshowRepository().insertSlide(item);
	}

	public final void updateItem(final Slide slideshowItem) {
		slideshowItem.setTimestamp(new Date().getTime());
		// The parent is reloaded from storage by the slide's presentation id, and its new date is
		// saved on that stored copy.
		Presentation slideshow = getSlideshowById(slideshowItem
				.getSlideShowId());
		slideshow.setDate(new Date(slideshowItem.getTimestamp()));
		updateSlideshow(slideshow);
		ServiceLocator.getSlideshowRepository().updateSlide(slideshowItem);
	}

	public final void moveItem(final int slideshowPosition, final int startPosition,
			final int endPosition) {
		if (startPosition == endPosition) {
			return;
		}

		// slideshowPosition indexes the list from getSlideshows for this book and page.
		Presentation slideshow = getSlideshows().get(slideshowPosition);
		if (slideshow == null) {
			return;
		}

		if (endPosition >= slideshow.getSlides().size()) {
			return;
		}

		// Remove then insert shifts the slides in between: moving 0 to 2 in [A,B,C] gives [B,C,A]
		// with positions 0, 1, 2.
		Slide slideshowPosInitial = slideshow.getSlides()
				.get(startPosition);
		slideshow.getSlides().remove(startPosition);
		slideshow.getSlides().add(endPosition, slideshowPosInitial);

		for (int i = 0; i < slideshow.getSlides().size(); i++) {
			Slide sViewItem = slideshow.getSlides().get(i);
			sViewItem.setPosition(i);
			// Every slide is rewritten with its new position, and the parent presentation is
			// reloaded and its date saved once per slide.
			Presentation slideshowView = getSlideshowById(sViewItem
					.getSlideShowId());
			slideshowView.setDate(new Date());
			updateSlideshow(slideshowView);
			ServiceLocator.getSlideshowRepository().updateSlide(sViewItem);
		}

	}

}
