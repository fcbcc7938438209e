/*
 * Walks a presentation's slides to collect those that show book content and to set each slide's
 * visible flag against the publication manifest held by the reader manager. applyFilter does the
 * work; the getters return its last slideshow and the accumulated selection.
 */
package fr.pelnodex.pubreader.business.content;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.domain.model.Presentation.Slide;
import fr.pelnodex.pubreader.domain.model.Presentation.Slide.SlideType;
import fr.pelnodex.pubreader.domain.model.Presentation.Slide.SlideType.SlideSubType;
import fr.pelnodex.pubreader.storage.PathUtils;

import java.util.ArrayList;
import java.util.List;

import org.readium.sdk.android.ManifestItem;

public final class ManifestItemFilter {

    private Presentation slideshow;
    /**
     * Never cleared, so each applyFilter call appends to what earlier calls selected.
     */
    private List<Slide> selectedItems;

    public ManifestItemFilter() {
        selectedItems = new ArrayList<Slide>();
    }

    public final void applyFilter(final Presentation slideshow, final ArrayList<String> ids) {
        this.slideshow = slideshow;

        // A null slideshow is still stored, so getSlideshow returns null afterwards and nothing is
        // selected.
        if (slideshow == null) {
            return;
        }

        for (Slide slide : slideshow.getSlides()) {
            // An empty id list lets every slide through; otherwise only listed slides are selected
            // or get their visibility set, so with ids [s2] slide s1 keeps its old flag.
            if (!ids.contains(slide.getSlideId()) && ids.size() != 0) {
                continue;
            }
            boolean isSelected = false;

            switch (slide.getType()) {
                case ARTICLE:
                case ZOOM:
                case ZOOM_CORRECTED:
                case RESOURCE:
                    // These four types are selected unless their subtype is URL.
                    if (slide.getSubType() != SlideSubType.URL) {
                        isSelected = true;
                    }
                    break;
                default:
                    break;
            }
            if (isSelected) {
                selectedItems.add(slide);
            }

            String href = PathUtils.resolve(slide.getHref(), ServiceLocator.getReaderManager().getPublication().getPackage()
                    .getBasePath(), false);
            ManifestItem manifestItem = ServiceLocator.getReaderManager().getPublication().getPackage().getManifestItem(href);
            boolean isHRefValue = slide.getType() != SlideType.URL
                    && (slide.getType() != SlideType.RESOURCE || slide.getSubType() != SlideSubType.URL)
                    && slide.getType() != SlideType.BLANK;

            // Visible only when the resolved href matches no manifest item and the slide is not
            // URL, a RESOURCE of URL subtype, or BLANK.
            slide.setVisible(manifestItem == null && isHRefValue);

        }

    }

    public final List<Slide> getSelectedItems() {
        return selectedItems;
    }

    public final Presentation getSlideshow() {
        return slideshow;
    }

}
