/*
 * Uploads the slide order of the local slideshow at the manager's index during the push pass. It
 * reloads the slideshow from SlideshowStore and sorts its slides by position. It fills an array
 * with their server ids and sends it with reorderSlides. SlideOrderUploadCallback then calls
 * stepBackPushAgain on either outcome.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;
import fr.pelnodex.pubreader.data.entity.SlideshowSlideOrderWeb;
import fr.pelnodex.pubreader.domain.model.Presentation;

import java.util.Collections;
import java.util.List;

final class SlideOrderSyncStep implements CompletionCallback {
    final SlideshowSync manager;
    final CompletionCallback callback;

    SlideOrderSyncStep(SlideshowSync manager, CompletionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onComplete() {
        // The manager's index must point into localSlideshows here, because this step belongs to
        // the push pass over local slideshows.
        Presentation p = SlideshowStore.getSlideshowById(manager.localSlideshows.get(manager.index).getId());
        List slideList = p.getSlides();
        if(slideList != null) {
            List items = slideList;
            if(slideList != null) {
                // Slides are sorted by ascending position, so order[i] holds the server id of the
                // i-th slide. Positions 3, 1, 2 give the server ids of 1, 2, 3.
                Collections.sort(items, new SlideOrderComparator(this));
                String[] order = new String[items.size()];

                for(int i = 0; i < items.size(); ++i) {
                    Presentation.Slide slide = (Presentation.Slide) items.get(i);
                    String serverId = slide.getServerId();
                    order[i] = serverId;
                }

                SlideshowSlideOrderWeb orderWeb = new SlideshowSlideOrderWeb();
                // The local slideshow's date, in milliseconds, is used as the order's modification
                // date.
                orderWeb.setModificationDate(manager.localSlideshows.get(manager.index).getDate().getTime());
                orderWeb.setOrder(order);
                ServiceLocator.getWebService()
                        .reorderSlides(manager.bookId, manager.localSlideshows.get(manager.index).getServerId(), orderWeb, new SlideOrderUploadCallback(this));
                return;
            }

            manager.stepBackPushAgain(callback);
            return;
        }


        // When there are no slides, nothing is sent and the push pass continues.
        manager.stepBackPushAgain(callback);
    }
}
