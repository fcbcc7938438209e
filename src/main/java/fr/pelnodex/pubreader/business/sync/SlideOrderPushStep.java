/*
 * Continues the pull after slides have been pushed. The fromStart branch hands off to
 * fetchSlideshowDetail, and SlideOrderDoneStep steps the pull back when the fetch is done. The
 * other branch reloads the current local slideshow from SlideshowStore, builds an array of its
 * slide server ids in position order, and sends it as the slide order with SlideOrderPushCallback.
 * Every path other than the two calls that hand off ends in stepBackPull with the outer callback.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;
import fr.pelnodex.pubreader.data.entity.SlideshowSlideOrderWeb;
import fr.pelnodex.pubreader.domain.model.Presentation;

import java.util.Collections;
import java.util.List;

/**
 * Pushes slide order during the pull pass. With fromStart it only fetches slideshow detail;
 * otherwise it uploads currentLocal's slide server ids in position order.
 */
final class SlideOrderPushStep implements CompletionCallback {
    final SlideshowSync manager;
    final boolean fromStart;
    final CompletionCallback callback;

    SlideOrderPushStep(SlideshowSync manager, boolean fromStart, CompletionCallback callback) {
        this.manager = manager;
        this.fromStart = fromStart;
        this.callback = callback;
    }

    @Override
    public final void onComplete() {
        // In this branch no order is uploaded; only the detail is fetched.
        if(fromStart) {
            manager.fetchSlideshowDetail(new SlideOrderDoneStep(this));
        } else {
            if(manager.currentLocal != null) {
                // The slideshow is reloaded from the store by local id, so the order reflects the
                // stored slides and not the in-memory currentLocal.
                Presentation p = SlideshowStore.getSlideshowById(manager.currentLocal.getId());
                List slideList = p.getSlides();
                if(slideList != null) {
                    List items = slideList;
                    if(slideList != null) {
                        // Sorting by ascending position makes order[i] the server id of the i-th
                        // slide.
                        Collections.sort(items, new SlideOrderPageComparator(this));
                        // The array has one slot per slide. A slide without a server id leaves a
                        // null entry at its position.
                        String[] order = new String[items.size()];

                        for(int i = 0; i < items.size(); ++i) {
                            Presentation.Slide slide = (Presentation.Slide) items.get(i);
                            String serverId = slide.getServerId();
                            order[i] = serverId;
                        }

                        SlideshowSlideOrderWeb orderWeb = new SlideshowSlideOrderWeb();
                        // The order carries the local slideshow's date as its modification date,
                        // in milliseconds.
                        orderWeb.setModificationDate(manager.currentLocal.getDate().getTime());
                        orderWeb.setOrder(order);
                        ServiceLocator.getWebService()
                                .reorderSlides(manager.bookId, manager.currentLocal.getServerId(), orderWeb, new SlideOrderPushCallback(this));
                        return;
                    }

                    manager.stepBackPull(callback);
                    return;
                }

                manager.stepBackPull(callback);
                return;
            }

            // When there is no current local slideshow, nothing is sent and the pull steps back.
            manager.stepBackPull(callback);
        }

    }
}
