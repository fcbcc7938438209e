/*
 * Second stage of fetching one remote slideshow: after SlideshowFetchCallback has stored the
 * slides, this flattens the annotation groups in the response into the SlideshowSync's single
 * remoteAnnotations list, then completes the parent's step callback.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;
import fr.pelnodex.pubreader.data.entity.SlideshowAnnotationsEntityWeb;
import fr.pelnodex.pubreader.data.entity.SlideshowAnnotationsEntityWebResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class SlideshowAnnotationsCallback implements Callback {
    // Captured reference to original caller's obj
    final SlideshowFetchCallback parent;

    SlideshowAnnotationsCallback(SlideshowFetchCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void success(Object o, Response response) {
        // Fetch JSON annotations list
        com.google.gson.JsonObject json = (com.google.gson.JsonObject) o;

        // Created on first use and emptied otherwise, so the previous slideshow's annotations
        // never remain.
        if (parent.owner.remoteAnnotations == null) {
            parent.owner.remoteAnnotations = new ArrayList<>();
        }
        parent.owner.remoteAnnotations.clear();

        // Extract array
        List<SlideshowAnnotationsEntityWeb> remoteAnnotations = parent.owner.gson.fromJson(json, SlideshowAnnotationsEntityWebResponse.class).getSlideshowAnnotationsEntityWebList();
        // Groups of 2 and 3 annotations yield a flat list of 5, in response order.
        for (SlideshowAnnotationsEntityWeb sAnns : remoteAnnotations) {
            // Include annotations
            List<AnnotationEntityWeb> anns = sAnns.getAnnotationList();
            for (AnnotationEntityWeb ann : anns) {
                parent.owner.remoteAnnotations.add(ann);
            }
        }
        parent.callback.onComplete();
    }

    @Override
    public final void failure(RetrofitError error) {
        // A failed load skips this slideshow through stepBackPull instead of running the step
        // callback.
        parent.owner.stepBackPull(parent.callback);
    }
}
