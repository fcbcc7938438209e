/*
 * Holds one element of the "slides" array in the annotations response, mapping its "annotations"
 * array to a list of AnnotationEntityWeb; the list stays null when that key is missing.
 */
package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SlideshowAnnotationsEntityWeb {

    @SerializedName("annotations")
    private List<AnnotationEntityWeb> annotationList;

    //region Constructor
    public SlideshowAnnotationsEntityWeb() {};

    public SlideshowAnnotationsEntityWeb(List<AnnotationEntityWeb> annotationList) {
        this.annotationList = annotationList;
    }
    //endregion

    //region Getter & Setter
    public List<AnnotationEntityWeb> getAnnotationList() {
        return annotationList;
    }

    public void setAnnotationList(List<AnnotationEntityWeb> annotationList) {
        this.annotationList = annotationList;
    }
    //endregion
}
