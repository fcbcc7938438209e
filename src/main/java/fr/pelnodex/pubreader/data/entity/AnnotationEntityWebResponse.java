/*
 * Wraps the list of annotations that Gson reads from or writes to the "annotations" array of a
 * JSON object.
 */
package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnnotationEntityWebResponse {

    /**
     * Null when the object is built with the no-argument constructor and no "annotations" key is
     * present.
     */
    @SerializedName("annotations")
    private List<AnnotationEntityWeb> annotationEntityWebList;

    public AnnotationEntityWebResponse() {
    }

    public AnnotationEntityWebResponse(List<AnnotationEntityWeb> annotationEntityWebList) {
        this.annotationEntityWebList = annotationEntityWebList;
    }

    public List<AnnotationEntityWeb> getAnnotationEntityWebList() {
        return annotationEntityWebList;
    }

    public void setAnnotationEntityWebList(List<AnnotationEntityWeb> annotationEntityWebList) {
        this.annotationEntityWebList = annotationEntityWebList;
    }
}
