package fr.pelnodex.pubreader.business.sync;

import android.content.Context;
import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;
import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;
import fr.pelnodex.pubreader.data.entity.SlideEntityWeb;
import fr.pelnodex.pubreader.data.entity.SlideshowEntityWeb;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.storage.NetworkUtils;

import java.util.Collections;
import java.util.List;

/**
 * Slideshow sync manager. <br>
 * Synchronizes {@link SlideshowStore} with the web service.
 */
public class SlideshowSync {

    static final String TAG = "ai";

    /**
     * Android execution context.
     */
    private Context context;

    /**
     * The ID of the book being synced.
     */
    String bookId;

    /**
     * The ID of the user owning the book, whose presentations are synced.
     */
    String userId;

    /**
     * The current presentation in local SlideshowStore.
     */
    Presentation currentLocal = null;

    /**
     * GSON builder.
     */
    com.google.gson.Gson gson = new com.google.gson.Gson();

    /**
     * Local presentations.
     */
    List<Presentation> localSlideshows;

    /**
     * The web version of the presentations.
     */
    List<SlideshowEntityWeb> remoteSlideshows;

    /**
     * The web entity bit of the slides of the presentation.
     */
    List<SlideEntityWeb> remoteSlides;

    /**
     * The web entity bit of the annotations of the presentation.
     */
    List<AnnotationEntityWeb> remoteAnnotations;

    /**
     * sync manager instance.
     */
    private SlideSyncManager annotationSync;

    /**
     * Index of the item currently retrieved asynchronously by web service.
     */
    int index = 0;

    /**
     * If true, cancels sync gracefully. Method-to-method indexed loops should
     * always check and break instead of calling the next step.
     */
    private boolean cancelled = false;

    /**
     * Slideshow Sync Manager constructor.
     *
     * @param context Android context, which much be valid at any step.
     * @param bookId The ID of the current book where presentations will query
     *                remote content.
     * @param userId The ID of the user owning the book.
     */
    public SlideshowSync(Context context, String bookId, String userId) {
        this.context = context;
        this.bookId = bookId;
        this.userId = userId;
        // A single SlideSyncManager does the per-slide work for every presentation this sync
        // visits.
        annotationSync = new SlideSyncManager(context, bookId, userId);
    }

    /**
     * Pushes the current item's presentation to web service.<br>
     * This method handles the logic to send single entity to service or chain
     * callbacks.
     *
     * @param cb Callback method.
     */
    public final void pushSlideshow(final CompletionCallback cb) {
        // Walks localSlideshows from index down to 0. A null, empty or "null" server ID means the
        // presentation has not been created remotely.
        if (localSlideshows != null && localSlideshows.size() > 0) {
            if (localSlideshows.get(index).getServerId() == null || localSlideshows.get(index).getServerId().isEmpty() || localSlideshows.get(index).getServerId().equalsIgnoreCase("null")) {
                SlideshowIdCallback callback = new SlideshowIdCallback(this, cb);
                // SlideshowIdCallback stores the new ID and goes on to the slide files, so the
                // chain is not advanced here.
                ServiceLocator.getWebService().sendSlideshow(localSlideshows.get(index), callback);
            } else {
                stepBackPush(cb);
            }
        } else {
            cb.onComplete();
        }
    }

    /**
     * Pushes the current item's presentation - slide ordering to web service.<br>
     * This method handles the logic to send single entity to service or chain
     * callbacks.
     *
     * @param cb Callback method.
     */
    public final void pushSlideshowFiles(final CompletionCallback cb) {
        // Relies on index still pointing at the presentation just created. SlideOrderSyncStep
        // resumes the chain afterwards.
        annotationSync.startAnnotationSync(localSlideshows.get(index).getSlides(), localSlideshows.get(index).getServerId(), new SlideOrderSyncStep(this, cb));
    }

    /**
     * Pulls the current item's presentation from web service.<br>
     * This method handles the logic to fetch single entity or a list.
     *
     * @param cb Callback method.
     */
    public final void pullSlideshow(final CompletionCallback cb) {
        // Precondition: localSlideshows is non-null, since it is iterated without a check. Here
        // index points into remoteSlideshows.
        if (remoteSlideshows != null && remoteSlideshows.size() > 0) {

            // Find local presentation matching the current one.
            currentLocal = null;
            for (Presentation item : localSlideshows) {
                // The remote ID is compared with the local server ID, ignoring case.
                if (remoteSlideshows.get(index).getId().equalsIgnoreCase(item.getServerId())) {
                    currentLocal = item;
                    break;
                }
            }

            // If no local version exists, create the new entity and fetch its
            // slideshow.
            if (currentLocal == null) {
                // A new remote presentation goes through fetchSlideshow, and its create step
                // resumes the walk.
                if (!remoteSlideshows.get(index).isDeleted()) {
                    //This is a slideshow downloaded from server for the first time

                    fetchSlideshow(new SlideshowSaveStep(this, cb));
                } else {
                    stepBackPull(cb);
                }
            } else if (currentLocal.getDate().getTime() < remoteSlideshows.get(index).getModificationDate()) {
                //We have already an entry for current item and the remote one is newer
                if (remoteSlideshows.get(index).isDeleted()) {
                    //if origin is deleted at server we just remove it
                    // The remote entry is converted with the local ID so that the delete targets
                    // the existing local presentation.
                    SlideshowStore.deleteSlideshow(ServiceLocator.getSlideshowRepository().fromWeb(remoteSlideshows.get(index), bookId, userId, currentLocal.getId()));
                    stepBackPull(cb);
                } else {
                    //Remote version is newer, fetch it
                    fetchSlideshow(new SlideshowUpdateStep(this, cb));
                }
            } else if (currentLocal.getDate().getTime() > remoteSlideshows.get(index).getModificationDate()) {
                //Local version is newer than the remote one
                if (currentLocal.isDeleted()) {
                    // A newer deleted presentation is deleted remotely. Any other one instead
                    // fetches the remote slides to reconcile order.
                    ServiceLocator.getWebService().deleteSlideshow(bookId,
                            currentLocal, new SlideshowDeleteCallback(this, cb));

                } else {
                    fetchSlideshow(new SlideOrderStep(this, cb));
                }
            } else {
                //same modification date, nothing to do
                stepBackPull(cb);
            }

        } else {
            cb.onComplete();
        }
    }

    /**
     * Sort both local and remote collections by modification date.
     */
    public final void sortLists() {
        if (localSlideshows != null && localSlideshows.size() > 0) {
            // Sorting is in place. Index positions are only meaningful after both lists are
            // sorted.
            Collections.sort(localSlideshows, new ModifiedDateDescComparator(this));
        }

        if (remoteSlideshows != null && remoteSlideshows.size() > 0) {
            Collections.sort(remoteSlideshows, new SlideshowDateComparator(this));
        }
    }

    /**
     * Decrements the counter and pushes the next item. If all items are
     * processed, leaves the action to invoking entity by firing its callback.
     *
     * @param cb Caller's method callback.
     */
    public final void stepBackPush(final CompletionCallback cb) {
        index--;

        if (cancelled == false && index >= 0) {
            pushSlideshow(cb);
        } else {
            cb.onComplete();
        }
    }

    /**
     * Decrements the counter and pushes the next item. If all items are
     * processed, leaves the action to invoking entity by firing its callback.
     *
     * @param cb Caller's method callback.
     */
    public final void stepBackPushAgain(final CompletionCallback cb) {
        // Behaves exactly like stepBackPush: one decrement, then it re-enters pushSlideshow.
        index--;

        if (cancelled == false && index >= 0) {
            pushSlideshow(cb);
        } else {
            cb.onComplete();
        }
    }

    /**
     * Decrements the counter and pulls the next item. If all items are
     * processed, leaves the action to invoking entity by firing its callback.
     *
     * @param cb Caller's method callback.
     */
    public final void stepBackPull(final CompletionCallback cb) {
        index--;

        if (cancelled == false && index >= 0) {
            pullSlideshow(cb);
        } else {
            cb.onComplete();
        }
    }

    /**
     * Sets canceled state. Gracefully stops method-to-method callback chains
     * just after the current asynchronous operation.
     *
     * @param cancel Flag to set.
     */
    public final void setCancelled(boolean cancel) {
        // Read only between items, so a request already in flight still finishes.
        cancelled = cancel;
    }

    /**
     * Starts the slideshow synchronization for the current book, through web
     * service, if the device is online and the sync is not cancelled.
     *
     * @param cb Callback method to chain calls.
     */
    public final void syncIfOnline(final CompletionCallback cb) {
        // Connectivity is checked before cancellation, so an offline device shows the toast even
        // when cancelled.
        if (!NetworkUtils.isOnline(context)) {
            Toast.makeText(context, context.getString(R.string.shelf_error_sync_no_network), Toast.LENGTH_LONG).show();
            cb.onComplete();
            return;
        }

        // A cancelled sync completes without contacting the server.
        if (!cancelled) {
            ServiceLocator.getWebService().loadSlideshows(bookId, new SlideshowListFetchCallback(this, cb));
        } else {
            cb.onComplete();
        }
    }

    /**
     * Returns whether the sync has been cancelled.
     */
    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Fetches the <strong>remote</strong> slides of the current slideshow from
     * the web service.
     *
     * @param cb Callback to chain calls.
     */
    private void fetchSlideshow(final CompletionCallback cb) {
        // Fetch book/slideshow/slides
        if (remoteSlideshows != null && remoteSlideshows.size() > 0) {
            // SlideshowFetchCallback then requests this presentation's annotations, so both remote
            // lists are filled before cb runs.
            String sid = remoteSlideshows.get(index).getId();
            ServiceLocator.getWebService().loadSlideshowSlides(bookId, sid, new SlideshowFetchCallback(this, cb));
        } else {
            cb.onComplete();
        }
    }

    /**
     * Pushes the current item's presentation - slide ordering to web service.
     * <br>
     * This method handles the logic to send single entity to service.
     *
     * @param cb Callback method.
     */
    public final void pushSlideData(final CompletionCallback cb) {
        //fetch again to have the modified dates of the slides if any
        localSlideshows = ServiceLocator.getReaderManager().getSlideshowStore().getSlideshows();
        // The list is reloaded from the DAO so slide modification dates written by earlier steps
        // are seen. Matching uses remoteSlideshows at index.
        currentLocal = null;
        for (Presentation item : localSlideshows) {
            if (remoteSlideshows.get(index).getId().equalsIgnoreCase(item.getServerId())) {
                currentLocal = item;
                break;
            }
        }

        SlideshowDoneCallback callback = new SlideshowDoneCallback(this, cb);
        // When no local match exists, null server ID and null ID are passed on.
        annotationSync.startSlideSync(remoteSlides, null, remoteAnnotations, currentLocal != null ? currentLocal.getServerId() : null, currentLocal != null ? currentLocal.getId() : null, callback);
    }

    /**
     * Pushes the current item's presentation - slide ordering to web service.
     * <br>
     * This method handles the logic to send single entity to service.
     *
     * @param fromStart Flag passed on to the next step
     * @param cb        Callback method.
     */
    public final void pushSlides(final boolean fromStart, final CompletionCallback cb) {
        //fetch again to have the modified dates of the slides if any
        if (localSlideshows == null) {
            // The list is reloaded only when it is null. An existing list is reused as it is.
            localSlideshows = ServiceLocator.getReaderManager().getSlideshowStore().getSlideshows();
        }
        currentLocal = null;
        for (Presentation item : localSlideshows) {
            if (remoteSlideshows.get(index).getId().equalsIgnoreCase(item.getServerId())) {
                currentLocal = item;
                break;
            }
        }

        SlideOrderPushStep signal = new SlideOrderPushStep(this, fromStart, cb);
        annotationSync.startSlideSyncFromItems(remoteSlides, currentLocal != null ? currentLocal.getSlides() : null, remoteAnnotations, currentLocal != null ? currentLocal.getServerId() : null, currentLocal != null ? currentLocal.getId() : null, signal);
    }

    /**
     * Fetches the <strong>remote</strong> slides of the current slideshow and
     * updates the order of the matching local slides.
     *
     * @param cb Callback to chain calls.
     */
    public final void fetchSlideshowDetail(final CompletionCallback cb) {
        // Fetch book/slideshow/slides
        String sid = remoteSlideshows.get(index).getId();
        // SlideListCallback reads currentLocal, so it must have been set beforehand.
        ServiceLocator.getWebService().loadSlideshowSlides(bookId, sid, new SlideListCallback(this, cb));
    }
}
