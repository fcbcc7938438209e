/*
 * Reconciles a slideshow's slides between local storage and the server one slide at a time, using
 * index as a cursor shared with its callback classes. The syncNext walk goes through local slides
 * from the end, creates the slides that have no server id and then syncs their pages. The
 * syncSlides walk goes through the server list from the end and decides per slide, by modification
 * time, whether to insert, update, delete or push. Each step ends in a callback that decrements
 * index and recurses, stopping below 0 or when cancelled, so the lists must stay unchanged while a
 * walk runs.
 */
package fr.pelnodex.pubreader.business.sync;

import android.content.Context;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;
import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;
import fr.pelnodex.pubreader.data.entity.SlideEntityWeb;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.domain.model.Presentation.Slide;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SlideSyncManager {
    private static final String TAG = "u";
    /**
     * Local slides of the current walk, sorted in place by sortLists; AnnotationUploadCallback
     * reads the entry at index.
     */
    List<Slide> localItems;
    private com.google.gson.Gson gson;
    /**
     * Server slides, sorted in place by sortLists; syncSlides, fetchAnnotations and
     * uploadAnnotations read the entry at index.
     */
    private List<SlideEntityWeb> slides;
    private List<AnnotationEntityWeb> annotations;
    private List<Annotation> audioFiles;
    private Context context;
    /**
     * Local slide matched to the server slide at index, or null when none matches; it is reset
     * before each search.
     */
    Slide currentItem;
    private boolean cancelled;
    /**
     * Cursor into localItems or slides, depending on which walk is running; each step decrements
     * it.
     */
    int index;
    private int retries;
    private String bookId;
    private String slideshowServerId;
    private String slideshowId;
    private String userId;
    private AnnotationSyncManager annotationSyncManager;

    public SlideSyncManager(Context context, String bookId, String userId) {
        this.gson = new com.google.gson.Gson();
        this.currentItem = null;
        this.index = 0;
        this.retries = 0;
        this.cancelled = false;
        this.context = context;
        this.bookId = bookId;
        this.userId = userId;
        this.annotationSyncManager = new AnnotationSyncManager(context, bookId, userId);
    }

    /**
     * Handles the local slide at index, which must lie within localItems. A server id that is
     * null, empty or the text "null" in any case counts as missing. Slides that have an id are
     * passed over through retryAnnotation. A null or empty list completes the caller at once.
     */
    public final void syncNext(CompletionCallback runnable) {
        if (this.localItems != null && this.localItems.size() > 0) {
            // Slides without a server id are created on the server first.
            if (this.localItems.get(this.index).getServerId() == null || this.localItems.get(this.index).getServerId().isEmpty() || this.localItems.get(this.index).getServerId().equalsIgnoreCase("null")) {
                ServiceLocator.getWebService().sendSlideshowSlide(this.bookId, this.slideshowServerId, this.localItems.get(this.index), new AnnotationUploadCallback(this, runnable));
            } else {
                retryAnnotation(runnable);
            }
        } else {
            runnable.onComplete();
        }
    }

    /**
     * Starts the local walk from the last index after sorting, with the caller wrapped in
     * DoneForwardingCallback. An empty list reaches syncNext, which completes at once, so index -1
     * is never read. A null list completes at once.
     */
    public final void startAnnotationSync(List<Slide> items, String slideshowServerId, CompletionCallback runnable) {
        if (items != null) {
            this.slideshowServerId = slideshowServerId;
            this.localItems = items;
            sortLists();
            this.index = items.size() - 1;
            syncNext(new DoneForwardingCallback(this, runnable));
            return;
        }
        runnable.onComplete();
    }

    /**
     * Reconciles the server slide at index with the local slide whose server id equals its id.
     */
    public final void syncSlides(CompletionCallback runnable) {
        // A null or empty server list completes the caller at once.
        if (this.slides != null && this.slides.size() > 0) {
            this.currentItem = null;
            if (this.localItems != null) {
                for (Slide next : this.localItems) {
                    // Ids are compared ignoring case; a local slide with a null server id never
                    // matches, because equalsIgnoreCase returns false for null.
                    if (this.slides.get(this.index).getId().equalsIgnoreCase(next.getServerId())) {
                        this.currentItem = next;
                        break;
                    }
                }
            }
            // The most recently modified side, local or server, wins.
            if (this.currentItem == null) {
                // With no local copy, a live server slide is inserted as new (null local id) and a
                // deleted one is only skipped.
                if (!this.slides.get(this.index).isDeleted()) {
                    ServiceLocator.getSlideshowRepository().insert(ServiceLocator.getSlideshowRepository().toSlide(this.slides.get(this.index), this.slideshowId, null, this.context));
                    List<Slide> storedSlides = ServiceLocator.getSlideshowRepository().findSlides(this.slideshowId);
                    if (storedSlides != null) {
                        // After the insert, the slideshow's stored slides are re-sorted and
                        // renumbered 0, 1, 2 and so on, each one updated even when its position is
                        // unchanged.
                        Collections.sort(storedSlides, new AscendingTimestampComparator(this));
                        for (int i = 0; i < storedSlides.size(); i++) {
                            Slide slide = storedSlides.get(i);
                            slide.setPosition(i);
                            ServiceLocator.getSlideshowRepository().update(slide);
                        }
                    }
                    // The return keeps skipCurrent below from also running; fetchAnnotations
                    // continues the walk through SlideRetryStep.
                    fetchAnnotations(runnable);
                    return;
                }
                skipCurrent(runnable);
            } else if (this.currentItem.getTimestamp() < this.slides.get(this.index).getModificationDate()) {
                if (this.slides.get(this.index).isDeleted()) {
                    ServiceLocator.getSlideshowRepository().delete(ServiceLocator.getSlideshowRepository().toSlide(this.slides.get(this.index), this.slideshowId, this.currentItem.getSlideId(), this.context));
                    ServiceLocator.getAnnotationRepository().deleteBySlideId(this.currentItem.getSlideId());
                    skipCurrent(runnable);
                    return;
                }
                ServiceLocator.getSlideshowRepository().update(ServiceLocator.getSlideshowRepository().toSlide(this.slides.get(this.index), this.slideshowId, this.currentItem.getSlideId(), this.context));
                fetchAnnotations(runnable);
            } else if (this.currentItem.getTimestamp() > this.slides.get(this.index).getModificationDate()) {
                // The local copy is newer, so it is pushed using the delete or the regular update
                // call.
                if (this.currentItem.isDeleted()) {
                    ServiceLocator.getWebService().deleteSlideshowSlide(this.bookId, this.slideshowServerId, this.currentItem, new ShelfSyncCallback(this, runnable));
                } else {
                    ServiceLocator.getWebService().updateSlideshowSlide(this.bookId, this.slideshowServerId, this.currentItem, new ShelfRetryCallback(this, runnable));
                }
            } else {
                // Equal times (for example 200 and 200) mean both sides agree, so the slide is
                // skipped.
                skipCurrent(runnable);
            }
        } else {
            runnable.onComplete();
        }
    }

    /**
     * Starts the server walk alone and clears localItems, so every server slide takes the no-match
     * branch of syncSlides. webSlides is sorted in place.
     */
    public final void startSlideSync(List<SlideEntityWeb> webSlides, List<Slide> localSlides, List<AnnotationEntityWeb> webAnnotations, String slideshowServerId, String slideshowId, CompletionCallback runnable) {
        this.localItems = null;
        this.slideshowServerId = slideshowServerId;
        this.slideshowId = slideshowId;
        this.annotations = webAnnotations;
        // Without a slideshow server id or a server list, the caller completes at once.
        if (this.slideshowServerId != null) {
            if (webSlides != null) {
                this.slides = webSlides;
                sortLists();
                this.index = webSlides.size() - 1;
                syncSlides(new DoneForwardingCallbackB(this, runnable));
                return;
            }
            runnable.onComplete();
            return;
        }
        runnable.onComplete();
    }

    /**
     * Sorts both lists in place; since each walk starts at the last index, the element sorted last
     * is handled first.
     */
    private void sortLists() {
        if (this.localItems != null && this.localItems.size() > 0) {
            Collections.sort(this.localItems, new DescendingTimestampComparator(this));
        }
        if (this.slides != null && this.slides.size() > 0) {
            Collections.sort(this.slides, new SlideModifiedDescComparator(this));
        }
    }

    /**
     * Moves the local walk on: with three slides, index goes 2, 1, 0, and then -1 completes the
     * caller; cancellation also ends it.
     */
    public final void retryAnnotation(CompletionCallback runnable) {
        this.index--;
        if (this.cancelled || this.index < 0) {
            runnable.onComplete();
            return;
        }
        syncNext(runnable);
    }

    /**
     * Syncs the pages of the local slide at index through AnnotationSyncManager, passing the whole
     * local list, the slideshow server id and that slide's local id; ShelfStepCallback receives
     * the caller.
     */
    public final void uploadCurrent(CompletionCallback runnable) {
        AnnotationSyncManager manager = this.annotationSyncManager;
        List<Slide> items = this.localItems;
        String currentSlideshowServerId = this.slideshowServerId;
        manager.syncPages(items, currentSlideshowServerId, (this.localItems.get(this.index)).getSlideId(), new ShelfStepCallback(this, runnable));
    }

    /**
     * Server-walk counterpart of retryAnnotation: it decrements index and calls syncSlides for the
     * next server slide unless cancelled or past the first.
     */
    public final void skipCurrent(CompletionCallback runnable) {
        this.index--;
        if (this.cancelled || this.index < 0) {
            runnable.onComplete();
        } else {
            syncSlides(runnable);
        }
    }

    /**
     * Finds the local slide that matches the server slide at index and loads its annotations from
     * the reader's annotation set. These go with the server annotations to syncSlideshow, and
     * AnnotationRetryStep then advances the server walk.
     */
    public final void uploadAnnotations(CompletionCallback runnable) {
        String remoteId = null;
        this.currentItem = null;
        for (Slide next : this.localItems) {
            if (this.slides.get(this.index).getId().equalsIgnoreCase(next.getServerId())) {
                this.currentItem = next;
                break;
            }
        }
        this.audioFiles = ServiceLocator.getReaderManager().getAnnotationSet().getAnnotationListBySlideId((this.currentItem).getSlideId());
        AnnotationSyncManager manager = this.annotationSyncManager;
        List<Annotation> slideAnnotations = this.audioFiles;
        List<AnnotationEntityWeb> webAnnotations = this.annotations;
        String currentSlideshowServerId = this.slideshowServerId;
        String slideId = this.currentItem != null ? (this.currentItem).getSlideId() : null;
        if (this.currentItem != null) {
            remoteId = (this.currentItem).getServerId();
        }
        manager.syncSlideshow(slideAnnotations, webAnnotations, currentSlideshowServerId, slideId, remoteId, new AnnotationRetryStep(this, runnable));
    }

    /**
     * Matches against the presentation slideshowId, not against localItems. With no match, slideId
     * stays null.
     */
    private void fetchAnnotations(CompletionCallback runnable) {
        String slideId = null;
        this.currentItem = null;
        Presentation presentation = SlideshowStore.getSlideshowById(this.slideshowId);
        if (presentation != null) {
            Iterator it = presentation.getSlides().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Slide slide = (Slide) it.next();
                if (this.slides.get(this.index).getId().equalsIgnoreCase(slide.getServerId())) {
                    this.currentItem = slide;
                    break;
                }
            }
        }
        AnnotationSyncManager manager = this.annotationSyncManager;
        List<AnnotationEntityWeb> webAnnotations = this.annotations;
        if (this.currentItem != null) {
            slideId = (this.currentItem).getSlideId();
        }
        // remapAnnotations receives the server annotations, the local slide id and the server
        // slide's id; SlideRetryStep then advances the server walk.
        manager.remapAnnotations(webAnnotations, slideId, (this.slides.get(this.index)).getId(), new SlideRetryStep(this, runnable));
    }

    /**
     * Runs two passes. Local slides go first through syncNext, then RemoteSlideSyncStep walks the
     * server list. localSlides must be non-null.
     */
    public final void startSlideSyncFromItems(List<SlideEntityWeb> webSlides, List<Slide> localSlides, List<AnnotationEntityWeb> webAnnotations, String slideshowServerId, String slideshowId, CompletionCallback runnable) {
        this.slideshowServerId = slideshowServerId;
        this.slideshowId = slideshowId;
        this.annotations = webAnnotations;
        this.slides = webSlides;
        this.localItems = localSlides;
        // Both lists are sorted in place before either walk, so the later server walk sees the
        // sorted order.
        sortLists();
        // The local walk starts from the last local slide; webSlides waits in RemoteSlideSyncStep
        // for the second pass.
        this.index = localSlides.size() - 1;
        syncNext(new RemoteSlideSyncStep(this, webSlides, runnable));
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }
}
