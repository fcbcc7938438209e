/*
 * Lists the user's slideshows in a RecyclerView whose adapter is wrapped for expandable groups and
 * long-press dragging. It also adds slides to the slideshow chosen through setCurrentSlideshow.
 * onAttach takes the host listener and the SlideshowStore. onViewCreated binds the views with
 * ButterKnife, builds the managers, wraps the adapter and attaches everything to the list, and an
 * adapter observer keeps the empty message in step. addPageToSlideshow makes a slide from a page
 * request's spine item, addResourceToSlideshow makes one from a resource, and both append it to
 * the end of the current slideshow through the adapter, whose id is kept across recreation.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.reader.OpenPageRequest;
import fr.pelnodex.pubreader.presentation.view.adapter.SlideshowAdapter;
import fr.pelnodex.pubreader.storage.HtmlUtils;
import fr.pelnodex.pubreader.storage.IntentFactory;
import fr.pelnodex.pubreader.storage.NavigationUtils;
import fr.pelnodex.pubreader.storage.SpineMatcher;

import org.readium.sdk.android.SpineItem;

public class SlideshowListFragment extends Fragment implements RecyclerViewExpandableItemManager.OnGroupCollapseListener,
        RecyclerViewExpandableItemManager.OnGroupExpandListener {
    private static final String TAG = "SlideshowListFragment";

    /**
     * Host activity, cast in onAttach; the forward methods relay messages to it.
     */
    private SlideshowListener listener;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The outermost wrapped adapter, the one set on the RecyclerView.
     */
    private RecyclerView.Adapter adapter;
    private com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager swipeManager;
    private RecyclerViewExpandableItemManager expandableManager;
    private com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager shadowManager;
    /**
     * The inner, unwrapped adapter; slide saves go through it, and the empty-state observer
     * watches it.
     */
    SlideshowAdapter slideshowAdapter;
    private SlideshowStore slideshowManager;

    /**
     * Slideshow that new slides go into; addPageToSlideshow and addResourceToSlideshow read its
     * id, so it must be set first.
     */
    private Presentation currentSlideshow;

    /**
     * Whichever bound view holds the no-slideshow message, chosen in onViewCreated.
     */
    View emptyView;
    @Bind(R.id.no_slideshow_tv)
    TextView noSlideshowTv;
    @Bind(R.id.no_slideshow_webview)
    WebView noSlideshowWebview;
    @Bind(R.id.slideshow_recyclerview)
    RecyclerView slideshowRecyclerView;

    /**
     * Copies the launching intent into the fragment arguments, which Android keeps when the
     * fragment is recreated.
     */
    public static SlideshowListFragment newInstance(Intent baseIntent) {
        SlideshowListFragment fragment = new SlideshowListFragment();
        Bundle args = IntentFactory.toArguments(baseIntent);
        fragment.setArguments(args);
        return fragment;
    }

    public final void setCurrentSlideshow(Presentation currentSlideshow) {
        this.currentSlideshow = currentSlideshow;
    }

    /**
     * Relays a message and a code to the host; this works only after onAttach has set the
     * listener.
     */
    public final void forwardMessageWithCode(String message, int code) {
        listener.onMessageWithCode(message, code);
    }

    public final void forwardMessage(String message) {
        listener.onMessage(message);
    }

    /**
     * Registered in onViewCreated; collapsing or expanding a group does nothing more here.
     */
    @Override
    public void onGroupCollapse(int groupPosition, boolean fromUser, Object payload) {
    }

    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement SlideshowListener fails here, with a message naming
            // it.
            listener = (SlideshowListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement fragment's "
                    + SlideshowListener.class.getSimpleName() + ".");
        }
        // Fetched at attach time so that onViewCreated can hand it to the adapter.
        slideshowManager = ServiceLocator.getReaderManager().getSlideshowStore();
    }

    /**
     * Implementations MUST call their superclass implementation of this method.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is saved; with no current slideshow the key is absent, and the restore reads
        // null.
        if (currentSlideshow != null) {
            outState.putString("currentSlideshowId", currentSlideshow.getId());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != savedInstanceState) {
            String slideshowId = savedInstanceState.getString("currentSlideshowId");
            if (!TextUtils.isEmpty(slideshowId)) {
                // Looked up again in the store by id; a missing or empty id leaves the field as it
                // is.
                currentSlideshow = SlideshowStore.getSlideshowById(slideshowId);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_slideshow_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before anything below, since it fills noSlideshowTv, noSlideshowWebview and
        // slideshowRecyclerView.
        ButterKnife.bind(this, view);
        layoutManager = new LinearLayoutManager(getContext());

        // expandable item manager
        Parcelable eimSavedState =
                (savedInstanceState != null) ? savedInstanceState.getParcelable("RecyclerViewExpandableItemManager") : null;
        // Built from the state stored under the "RecyclerViewExpandableItemManager" key when one
        // exists, otherwise from null.
        expandableManager = new RecyclerViewExpandableItemManager(eimSavedState);
        expandableManager.setOnGroupExpandListener((RecyclerViewExpandableItemManager.OnGroupExpandListener) this);
        expandableManager.setOnGroupCollapseListener((RecyclerViewExpandableItemManager.OnGroupCollapseListener) this);

        // Holds back touches, vertical scrolls included, while item animations run.
        swipeManager = new com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager();
        swipeManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        swipeManager.setEnabled(true);

        shadowManager = new com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager();
        // Drags start only on a long press, not on movement; the shadow resource must be a
        // nine-patch, or the cast below throws ClassCastException.
        shadowManager.setInitiateOnLongPress(true);
        shadowManager.setInitiateOnMove(false);
        shadowManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.drawer_shadow));

        String noSlideshowMessage = getString(R.string.reader_annotation_list_no_slideshow_message);

        // An HTML message is rendered in the WebView; plain text goes to the TextView.
        if (HtmlUtils.isHtml(noSlideshowMessage)) {
            noSlideshowWebview.loadData(noSlideshowMessage, "text/html; charset=utf-8", "utf-8");
            emptyView = noSlideshowWebview;
        } else {
            noSlideshowTv.setText(noSlideshowMessage);
            emptyView = noSlideshowTv;
        }

        slideshowAdapter = new SlideshowAdapter(this, slideshowManager, expandableManager);
        // Adapter observers hear only later changes, so the first visibility is set by hand just
        // below.
        slideshowAdapter.registerAdapterDataObserver(new EmptyStateObserver(this));
        if (slideshowAdapter.getSlideshowCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // Expandable wrapping comes first and drag-drop wraps the result; the RecyclerView gets
        // the outermost adapter.
        adapter = expandableManager.createWrappedAdapter(slideshowAdapter);
        adapter = shadowManager.createWrappedAdapter(adapter);
        new com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator().setSupportsChangeAnimations(false);

        slideshowRecyclerView.setLayoutManager(layoutManager);
        slideshowRecyclerView.setAdapter(adapter);  // requires *wrapped* adapter

        // Each manager hooks into the same RecyclerView once the wrapped adapter is set.
        swipeManager.attachRecyclerView(slideshowRecyclerView);
        expandableManager.attachRecyclerView(slideshowRecyclerView);
        shadowManager.attachRecyclerView(slideshowRecyclerView);
    }

    /**
     * Bound to the add button by SlideshowListFragment$$ViewBinder. Opens a dialog with a title
     * field: OK hands that field to SlideshowNameDialogListener, and Cancel goes to
     * DismissDialogListener.
     */
    @OnClick(R.id.add_slideshow_button)
    public void addSlideshowClick(View view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, since the dialog supplies its own container.
        final View dialogLayout = inflater.inflate(R.layout.slideshow_create_dialog_layout, null);
        builder.setView(dialogLayout);
        final EditText slideshowTitleInput = (EditText) dialogLayout.findViewById(R.id.slideshow_title_edt);
        builder.setTitle(R.string.reader_slideshow_add_slideshow_dialog_title);
        final DialogInterface.OnClickListener positiveButtonListener = new SlideshowNameDialogListener(this, slideshowTitleInput);
        builder.setPositiveButton(R.string.ok, positiveButtonListener);

        final DialogInterface.OnClickListener negativeButtonListener = new DismissDialogListener(this);
        builder.setNegativeButton(R.string.cancel, negativeButtonListener);

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    public final void addPageToSlideshow(OpenPageRequest request) {
        SpineItem item;
        // Without an idRef, the href is matched by href: the matcher resolves it against the
        // request's base href (the navigation document), as spine hrefs are relative to the
        // publication base path.
        if (TextUtils.isEmpty(request.idRef)) {
            item = SpineMatcher.findByIdRefOrHref(request, ServiceLocator.getReaderManager().getPublication().getPackage().getSpineItems());
        } else {
            // With an idRef, the spine item is looked up directly by it.
            item = ServiceLocator.getReaderManager().getPublication().getPackage().getSpineItem(request.idRef);
        }

        // When no spine item matches, nothing is saved.
        if (item != null) {
            Presentation.Slide slide = new Presentation.Slide();
            String pageListTitle = NavigationUtils.getPageListTitle(item);
            String tocTitle = NavigationUtils.getTocTitle(item);
            String slideTitle;
            // With label L, page-list title "12" and TOC title "Intro", the result is "L 12 -
            // Intro"; with only "12" it is "L 12", with only "Intro" it is "L - Intro", and with
            // neither it is just "L".
            if (!TextUtils.isEmpty(pageListTitle) &&
                    !TextUtils.isEmpty(tocTitle)) {
                slideTitle = String.format("%s %s - %s", getString(R.string.slideshow_title_page_label),
                                           pageListTitle, tocTitle);
            } else {
                if (!TextUtils.isEmpty(pageListTitle)) {
                    slideTitle = String.format("%s %s", getString(R.string.slideshow_title_page_label), pageListTitle);
                } else {
                    if (!TextUtils.isEmpty(tocTitle)) {
                        slideTitle = String.format("%s - %s", getString(R.string.slideshow_title_page_label), tocTitle);
                    } else
                        slideTitle = getString(R.string.slideshow_title_page_label);
                }
            }
            slide.setName(slideTitle);
            slide.setIdRef(item.getIdRef());
            // Linear spine items become PAGE slides; non-linear ones become ARTICLE slides.
            if (item.isLinear()) {
                slide.setType(Presentation.Slide.SlideType.PAGE);
            } else {
                slide.setType(Presentation.Slide.SlideType.ARTICLE);
            }
            slide.setHref(item.getHref());
            // Needs currentSlideshow to be set; the slideshow is fetched again from the store by
            // its id, and that instance is what saveSlide receives.
            Presentation s = SlideshowStore.getSlideshowById(currentSlideshow.getId());
            // set new position
            slide.setPosition(SlideshowStore.getItemCount(s.getId()));
            slideshowAdapter.saveSlide(slide, s);
        }
    }

    /**
     * "pelnodex-open-article" becomes an ARTICLE slide with no subtype. Every other type becomes
     * RESOURCE, with the subtype mapped from the type string; unmatched strings give UNKNOWN.
     */
    public final void addResourceToSlideshow(ResourceEntity resource) {
        Presentation.Slide slide = new Presentation.Slide();
        Presentation.Slide.SlideType.SlideSubType subType = Presentation.Slide.SlideType.SlideSubType.UNKNOWN;
        if (TextUtils.equals("pelnodex-open-article", resource.getType())) {
            slide.setType(Presentation.Slide.SlideType.ARTICLE);
        } else {
            // A null type passes the equals check above and then makes this string switch throw
            // NullPointerException.
            switch (resource.getType()) {
                case "pelnodex-open-pdf":
                    subType = Presentation.Slide.SlideType.SlideSubType.PDF;
                    break;
                case "pelnodex-open-video":
                    subType = Presentation.Slide.SlideType.SlideSubType.VIDEO;
                    break;
                case "pelnodex-open-audio":
                    subType = Presentation.Slide.SlideType.SlideSubType.AUDIO;
                    break;
                case "pelnodex-open-html":
                    subType = Presentation.Slide.SlideType.SlideSubType.HTML;
                    break;
                case "pelnodex-open-url":
                    subType = Presentation.Slide.SlideType.SlideSubType.URL;
                    break;
                default:
                    subType = Presentation.Slide.SlideType.SlideSubType.UNKNOWN;
                    break;
            }
            slide.setType(Presentation.Slide.SlideType.RESOURCE);
            slide.setSubType(subType);
        }

        // Matches a request built from the resource's href and source href against the spine;
        // idRef is set only when a match is found.
        SpineItem item = SpineMatcher.findByIdRefOrHref(OpenPageRequest.fromHref(resource.getHref(), resource.getSourceHref()), ServiceLocator.getReaderManager().getPublication().getPackage().getSpineItems());
        if (item != null) {
            slide.setIdRef(item.getIdRef());
        }
        slide.setName(resource.getTitle());
        // Only PDF resources carry a url, taken from the PDF field.
        if (subType == Presentation.Slide.SlideType.SlideSubType.PDF) {
            slide.setUrl(resource.getPdf());
        }

        // URL resources use their href as the url as well as the href.
        if (slide.getType() == Presentation.Slide.SlideType.URL || subType == Presentation.Slide.SlideType.SlideSubType.URL) {
            slide.setUrl(resource.getHref());
        }
        slide.setHref(resource.getHref());

        // The icon becomes the caption only when it is non-empty.
        if (!TextUtils.isEmpty(resource.getIcon())) {
            slide.setCaption(resource.getIcon());
        }
        // Same append as in addPageToSlideshow: the position equals the current item count.
        Presentation s = SlideshowStore.getSlideshowById(currentSlideshow.getId());
        slide.setPosition(SlideshowStore.getItemCount(s.getId()));
        slideshowAdapter.saveSlide(slide, s);
    }

    // *************************************************************************************************************************
    // inner classes

    public interface SlideshowListener {
        void onMessage(String message);

        void onMessageWithCode(String message, int code);
    }


}
