/*
 * Holds a cursor over one presentation's slides: open sets each slide's visible flag against the
 * publication manifest and places the cursor, and next and previous move it one step.
 * getCurrentItem returns the slide under the cursor.
 */
package fr.pelnodex.pubreader.business.content;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.domain.model.Presentation.Slide;
import fr.pelnodex.pubreader.domain.model.Presentation.Slide.SlideType;
import fr.pelnodex.pubreader.domain.model.Presentation.Slide.SlideType.SlideSubType;
import fr.pelnodex.pubreader.storage.PathUtils;

import java.util.List;

import org.readium.sdk.android.ManifestItem;

public final class SlideshowNavigator {

    private Presentation slideshow;

    private Slide currentItem;

    /**
     * Position of currentItem in the slide list, kept in range by open, next and previous.
     */
    private int index;

    public SlideshowNavigator() {
    }

    public final void open(final Presentation slideshow, final int index) {
        this.slideshow = slideshow;

        if (slideshow == null) {
            return;
        }

        List<Slide> slides = slideshow.getSlides();

        for (Slide item : slides) {

            String href = PathUtils.resolve(item.getHref(), ServiceLocator.getReaderManager().getPublication().getPackage()
                    .getBasePath(), false);
            ManifestItem manifestItem = ServiceLocator.getReaderManager().getPublication().getPackage().getManifestItem(href);
            // Same rule as ManifestItemFilter, except that FILE slides are also never visible
            // here.
            boolean isHRefValue = item.getType() != SlideType.URL
                    && (item.getType() != SlideType.RESOURCE || item.getSubType() != SlideSubType.URL)
                    && item.getType() != SlideType.BLANK && item.getType() != SlideType.FILE;

            item.setVisible(manifestItem == null && isHRefValue);
        }

        // An out-of-range start falls back to the first slide, so index 7 with five slides opens
        // slide 0.
        if (index >= 0 && index < slides.size()) {
            this.index = index;
        } else {
            this.index = 0;
        }

        // With no slides, currentItem keeps whatever value it had before this call.
        if (!slides.isEmpty()) {
            currentItem = slides.get(this.index);
        }
    }

    public final Slide getCurrentItem() {
        return currentItem;
    }

    public final Slide next() {
        // At either end next and previous return null and leave index and currentItem unchanged.
        // next reads the slideshow, so it needs a prior open with a non-null presentation.
        if (index + 1 < slideshow.getSlides().size()) {
            ++index;
            currentItem = slideshow.getSlides().get(index);
            return currentItem;
        }
        return null;
    }

    public final Slide previous() {
        if (index - 1 >= 0) {
            --index;
            currentItem = slideshow.getSlides().get(index);
            return currentItem;
        }
        return null;
    }

    public final Presentation getSlideshow() {
        return slideshow;
    }

}
