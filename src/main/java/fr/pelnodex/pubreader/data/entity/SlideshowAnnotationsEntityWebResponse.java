/*
 * Top level of the annotations response: Gson reads the "slides" array into
 * SlideshowAnnotationsEntityWeb items, each holding its own "annotations" array, giving the
 * nesting slides[].annotations[].
 */
package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SlideshowAnnotationsEntityWebResponse {

    /**
     * Shares the "slides" key with SlideEntityWebResponse; the declared element type, not the key,
     * decides what each array entry is parsed into.
     */
    @SerializedName("slides")
    private List<SlideshowAnnotationsEntityWeb> slideshowAnnotationsEntityWebList;

    //region Constructor
    public SlideshowAnnotationsEntityWebResponse() {};

    public SlideshowAnnotationsEntityWebResponse(List<SlideshowAnnotationsEntityWeb> slideshowAnnotationsEntityWebList) {
        this.slideshowAnnotationsEntityWebList = slideshowAnnotationsEntityWebList;
    }
    //endregion

    //region Getter & Setter
    public List<SlideshowAnnotationsEntityWeb> getSlideshowAnnotationsEntityWebList() {
        return slideshowAnnotationsEntityWebList;
    }

    public void setSlideshowAnnotationsEntityWebList(List<SlideshowAnnotationsEntityWeb> slideshowAnnotationsEntityWebList) {
        this.slideshowAnnotationsEntityWebList = slideshowAnnotationsEntityWebList;
    }
    //endregion
}
