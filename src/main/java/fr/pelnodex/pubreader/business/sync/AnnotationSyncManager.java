/*
 * Uploads slide annotations to the server by walking lists from their last index down to zero.
 * Each step makes one asynchronous web call, and its callback calls an advance method. The advance
 * method decrements the shared index and either handles the next item or fires the completion
 * callback. The index, pages and annotations fields are shared by every pass and are read by the
 * callback classes, so only one pass can run on an instance at a time. Both lists are first sorted
 * newest first, so walking down from the end handles the oldest item first. syncSlideshow chains a
 * delete pass over annotations with an upload pass over pages, and syncPages runs a separate
 * upload pass.
 */
package fr.pelnodex.pubreader.business.sync;

import android.content.Context;

import com.google.gson.Gson;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;
import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.domain.model.Presentation;

import java.util.Collections;
import java.util.List;

public class AnnotationSyncManager {
    private static final String TAG = "bg";
    private Context context;
    private String bookId;
    private String userId;
    /**
     * The pages list is package-visible because AnnotationPushCallback, PageIdCallback and
     * SlideSyncStep read it at index.
     */
    List<Annotation> pages;
    private List<Presentation.Slide> items;
    private List<AnnotationEntityWeb> annotations;
    private Annotation currentPage = null;
    private Gson gson = new Gson();
    /**
     * The index is a shared cursor into pages or annotations, depending on the running pass.
     * Callbacks read it before calling an advance method, which decrements it.
     */
    int index = 0;
    private int retries = 0;
    /**
     * Each advance method completes at once while this flag is true.
     */
    private boolean cancelled = false;
    private String pageRemoteId;
    private String pageLocalId;
    private String slideshowId;

    public AnnotationSyncManager(Context context, String bookId, String userId) {
        this.context = context;
        this.bookId = bookId;
        this.userId = userId;
    }

    /**
     * Finds the slide in items whose id matches the current page's slide id, ignoring case, and
     * posts the page under that slide's server id. PageIdCallback then calls advanceSlide. A null
     * or empty pages list completes at once.
     */
    private void syncPage(CompletionCallback callback) {
        if(this.pages != null && this.pages.size() > 0) {

            for (Presentation.Slide page : items) {
                if (page.getSlideId().equalsIgnoreCase(this.pages.get(index).getSlideId())) {
                    pageRemoteId = page.getServerId();
                    pageLocalId = page.getSlideId();
                    break;
                }
            }
            ServiceLocator.getWebService().sendSlideshowSlideAnnotation(slideshowId, pageRemoteId, this.pages.get(this.index), new PageIdCallback(this, callback));
        } else {
            callback.onComplete();
        }

    }

    /**
     * Loads the slide's stored annotations, sorts them newest first, and posts them one by one
     * from the last index. A null item list or a null result completes at once.
     */
    public final void syncPages(List<Presentation.Slide> items, String slideshowId, String slideId, CompletionCallback callback) {
        if(items != null) {
            // Replaces any earlier pages with the annotations stored for this slide in the
            // reader's annotation set.
            this.pages = ServiceLocator.getReaderManager().getAnnotationSet().getAnnotationListBySlideId(slideId);
            if (this.pages != null) {
                // Sorting must happen before index is set, because it reorders the list that index
                // walks. With 3 pages the pass visits indices 2, 1 and 0.
                sortItems();
                this.items = items;
                this.index = this.pages.size() - 1;
                this.slideshowId = slideshowId;
                // SyncCompleteStep only forwards completion to the caller's callback.
                syncPage(new SyncCompleteStep(this, callback));
                return;
            }
            callback.onComplete();

        } else {
            callback.onComplete();
        }
    }

    /**
     * Deletes the stored annotations under replacementId, then moves each non-deleted web item
     * whose slide id equals searchId (ignoring case) to replacementId and saves it locally. The
     * items are changed in place. The callback fires synchronously on every path.
     */
    public final void remapAnnotations(List<AnnotationEntityWeb> items, String replacementId, String searchId, CompletionCallback callback) {
        if(items != null) {
            if(replacementId != null) {
                // Clearing first means the saves below become the only stored annotations under
                // replacementId.
                ServiceLocator.getAnnotationRepository().deleteBySlideId(replacementId);
            }

            for (AnnotationEntityWeb item : items) {
                if (!item.isDeleted() && item.getSlideId().equalsIgnoreCase(searchId)) {
                    item.setSlideId(replacementId);
                    ServiceLocator.getAnnotationRepository().save(ServiceLocator.getAnnotationRepository().fromWeb(item, bookId, userId, null));
                }
            }

            callback.onComplete();
        } else {
            callback.onComplete();
        }

    }

    /**
     * Runs two passes. The first marks slideId's remote annotations deleted on the server;
     * SlideSyncStep then uploads slideId's pages. Any null argument other than slideId completes at
     * once.
     */
    public final void syncSlideshow(List<Annotation> pages, List<AnnotationEntityWeb> annotations, String slideshowId, String slideId, String slideServerId, CompletionCallback callback) {
        if(pages != null) {
            this.pages = pages;
            if (annotations != null) {
                this.annotations = annotations;
                if (slideshowId != null) {
                    if (slideServerId != null) {
                        // Sorts both pages and annotations newest first. The delete pass walks
                        // annotations, and SlideSyncStep later walks pages.
                        sortItems();
                        // The index starts from the annotations size because the delete pass runs
                        // first. SlideSyncStep resets it for pages.
                        this.index = annotations.size() - 1;
                        this.deleteAnnotationsFor(slideshowId, slideId, new SlideSyncStep(this, slideshowId, slideId, slideServerId, callback));
                        return;
                    }
                    callback.onComplete();
                    return;

                }
                callback.onComplete();
                return;

            }
            callback.onComplete();
            return;
        } else {
            callback.onComplete();
        }
    }

    /**
     * Posts the page at index only if its slide id matches slideId, ignoring case, and isDeleted()
     * is false. Every other case advances to the next page.
     */
    public final void uploadPage(String slideshowId, String slideId, String slideServerId, CompletionCallback callback) {
        // The size check guards pages.get(index). The advance then decrements index and completes
        // once it drops below zero.
        if(this.pages != null && this.pages.size() > 0) {
            if (this.pages.get(index).getSlideId().equalsIgnoreCase(slideId)) {
                if(!this.pages.get(index).isDeleted() ) {
                    if(this.pages.get(index) != null) {
                        ServiceLocator.getWebService().sendSlideshowSlideAnnotation(slideshowId, slideServerId, this.pages.get(index), new AnnotationPushCallback(this, slideshowId, slideId, slideServerId, callback));
                        return;
                    } else {
                        advancePage(slideshowId, slideId, slideServerId, callback);
                    }
                } else {
                    advancePage(slideshowId, slideId, slideServerId, callback);
                }
            } else {
                advancePage(slideshowId, slideId, slideServerId, callback);
            }
        } else {
            advancePage(slideshowId, slideId, slideServerId, callback);
        }


    }

    /**
     * Decrementing comes first, so from index 0 the pass goes to -1 and completes instead of
     * reading the list again.
     */
    public final void advancePage(String slideshowId, String slideId, String slideServerId, CompletionCallback callback) {
        --this.index;
        if(!this.cancelled && this.index >= 0) {
            uploadPage(slideshowId, slideId, slideServerId, callback);
        } else {
            callback.onComplete();
        }
    }

    /**
     * Visits the annotation at index and sends a delete only if its slide id matches slideId and
     * it is not already marked deleted. AnnotationDeleteCallback continues the pass on either
     * outcome.
     */
    private void deleteAnnotationsFor(String slideshowId, String slideId, CompletionCallback callback) {
        if(this.annotations != null && this.annotations.size() > 0) {
            if (!this.annotations.get(index).getSlideId().equalsIgnoreCase(slideId)) {
                advanceAnnotation(slideshowId, slideId, callback);
                return;
            } else {
                if(this.annotations.get(index).isDeleted()) {
                    advanceAnnotation(slideshowId, slideId, callback);
                    return;
                }
                AnnotationEntityWeb item = this.annotations.get(this.index);
                if(item == null) {
                    advanceAnnotation(slideshowId, slideId, callback);
                    return;
                }
                // Marking the entity locally means the isDeleted check above skips it if this list
                // is walked again.
                item.setDeleted(true);

                // The entity is converted to a local annotation with fromWeb before being sent,
                // using this manager's bookId and userId.
                ServiceLocator.getWebService().deleteSlideshowSlideAnnotation(slideshowId, slideId, ServiceLocator.getAnnotationRepository().fromWeb(item, bookId, userId, null), new AnnotationDeleteCallback(this, slideshowId, slideId, callback));
            }
        } else {
            advanceAnnotation(slideshowId, slideId, callback);
        }
    }

    /**
     * Works like advancePage, but for the delete pass over annotations.
     */
    public final void advanceAnnotation(String slideshowId, String slideId, CompletionCallback callback) {
        --this.index;
        if(!this.cancelled && this.index >= 0) {
            deleteAnnotationsFor(slideshowId, slideId, callback);
        } else {
            callback.onComplete();

        }
    }

    /**
     * Each non-empty list is sorted newest first. A list that is null or empty is left as it is.
     */
    private void sortItems() {
        if(this.pages != null && this.pages.size() > 0) {
            Collections.sort(this.pages, new PageDateComparator(this));
        }

        if(this.annotations != null && this.annotations.size() > 0) {
            Collections.sort(this.annotations, new AnnotationDateComparator(this));
        }
    }

    /**
     * Works like advancePage, but for the syncPages pass, which goes back through syncPage.
     */
    public final void advanceSlide(CompletionCallback callback) {
        --this.index;
        if(!this.cancelled && this.index >= 0) {
            this.syncPage(callback);
        } else {
            callback.onComplete();
        }
    }


}
