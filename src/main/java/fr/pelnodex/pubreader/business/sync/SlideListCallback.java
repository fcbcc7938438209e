/*
 * Handles the slide list of one slideshow from the web service: stores it in the SlideshowSync's
 * remoteSlides, then copies each non-deleted remote slide's order onto every local slide of the
 * current presentation whose server ID matches, saving each one. Success and failure both end by
 * completing the caller's callback, so a failed fetch leaves local order as it was.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;
import fr.pelnodex.pubreader.data.entity.SlideEntityWeb;
import fr.pelnodex.pubreader.data.entity.SlideEntityWebResponse;
import fr.pelnodex.pubreader.domain.model.Presentation;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class SlideListCallback implements Callback {
    // Captured context
    final SlideshowSync owner;

    final CompletionCallback callback;

    SlideListCallback(SlideshowSync owner, CompletionCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void success(Object o, Response response) {
        // Fetch JSON slides list
        com.google.gson.JsonObject json = (com.google.gson.JsonObject) o;

        // Extract slides array
        if (owner.remoteSlides != null) {
            // The old list is emptied before the field is reassigned, so the clear affects only
            // other holders of the previous list object.
            owner.remoteSlides.clear();
        }
        owner.remoteSlides = owner.gson.fromJson(json, SlideEntityWebResponse.class).getSlideEntityWebList();
        // Apply the remote slide order to the matching local slides
        List<Presentation.Slide> localSlides = ServiceLocator.getSlideshowRepository().getSlides(owner.currentLocal.getId());
        // Only non-deleted remote slides set an order. Local slides are matched by the remote ID
        // kept in their server id, ignoring case.
        if (owner.remoteSlides != null) {
            for (SlideEntityWeb slide : owner.remoteSlides) {
                if (slide.isDeleted() == false) {
                    for (Presentation.Slide localSlide : localSlides) {
                        if (slide.getId().equalsIgnoreCase(localSlide.getServerId())) {
                            try {
                                // The order arrives as a string; "3" becomes position 3, while a
                                // non-numeric value throws, is caught below, leaves that slide
                                // unsaved and lets the loop continue.
                                localSlide.setPosition(Integer.parseInt(slide.getOrder()));
                                ServiceLocator.getSlideshowRepository().saveSlide(localSlide);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        // A null callback is allowed; the chain then simply stops here.
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public final void failure(RetrofitError error) {
        if (callback != null) {
            callback.onComplete();
        }
    }
}
