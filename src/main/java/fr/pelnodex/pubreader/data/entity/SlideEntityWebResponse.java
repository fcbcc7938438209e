/*
 * Wraps the JSON object whose "slides" array Gson turns into a list of SlideEntityWeb; the
 * no-argument constructor serves deserialization and the other builds a response directly.
 */
package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SlideEntityWebResponse {

    @SerializedName("slides")
    private List<SlideEntityWeb> slideEntityWebList;

    //region Constructor
    public SlideEntityWebResponse() {};

    public SlideEntityWebResponse(List<SlideEntityWeb> slideEntityWebList) {
        this.slideEntityWebList = slideEntityWebList;
    }
    //endregion

    //region Getter & Setter
    public List<SlideEntityWeb> getSlideEntityWebList() {
        return slideEntityWebList;
    }

    public void setSlideEntityWebList(List<SlideEntityWeb> slideEntityWebList) {
        this.slideEntityWebList = slideEntityWebList;
    }
    //endregion
}
