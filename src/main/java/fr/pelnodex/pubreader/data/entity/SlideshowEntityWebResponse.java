/*
 * Wraps the JSON object whose "slideshows" array Gson turns into a list of SlideshowEntityWeb; the
 * list is null when that key is absent, and the second constructor builds the wrapper by hand.
 */
package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SlideshowEntityWebResponse {

    @SerializedName("slideshows")
    private List<SlideshowEntityWeb> slideshowEntityWebs;

    //region Constructor
    public SlideshowEntityWebResponse() {};

    public SlideshowEntityWebResponse(List<SlideshowEntityWeb> slideshowEntityWebs) {
        this.slideshowEntityWebs = slideshowEntityWebs;
    }
    //endregion

    //region Getter & Setter
    public List<SlideshowEntityWeb> getSlideshowEntityWebs() {
        return slideshowEntityWebs;
    }

    public void setSlideshowEntityWebs(List<SlideshowEntityWeb> slideshowEntityWebs) {
        this.slideshowEntityWebs = slideshowEntityWebs;
    }
    //endregion
}
