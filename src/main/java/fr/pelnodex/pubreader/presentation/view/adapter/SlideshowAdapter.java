/*
 * Builds its rows from SlideshowStore and the book's table of contents. The constructor flattens
 * the contents into resource entries that have hrefs and hides deleted slideshows and slides. It
 * then matches each slide to an entry, which supplies the thumbnail, or flags the slide when its
 * target is not found. Binding creates fresh click listeners per row, and these reach back into
 * package fields such as fragment, repository and expandManager. Every change, whether from a
 * drag, a dialog callback or a save, goes to the store first; reload then rebuilds slideshows from
 * the store and notifies the view. Stable ids are enabled, and they come from the numeric ids of
 * slideshows and slides.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.ResourceTableFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.ReaderDrawerFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.SlideshowListFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.AddHyperlinkDialogFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.EditHyperlinkDialogFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.SlideshowAddBlankDialogFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.SlideshowEditDialog;
import fr.pelnodex.pubreader.storage.ContentLoader;
import fr.pelnodex.pubreader.storage.PathUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.readium.sdk.android.components.navigation.NavigationElement;

/**
 * Expandable list of slideshows. Each group is a slideshow not marked deleted, and its children
 * are its non-deleted slides followed by one footer row with the add button. The adapter also
 * receives the dialog callbacks and reloads after each one.
 */
public final class SlideshowAdapter
        extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter
        implements com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter,
        EditHyperlinkDialogFragment.OnPropertiesSavedListener, AddHyperlinkDialogFragment.OnSlideshowPickedListener,
        SlideshowEditDialog.SlideshowEditListener, SlideshowAddBlankDialogFragment.OnBlankSlideAddedListener {
    /**
     * Listener classes in this package read it to get the fragment manager and context for dialogs
     * and popups.
     */
    SlideshowListFragment fragment;
    /**
     * Set by showAddDialog. saveSlide dismisses it once a slide is saved.
     */
    ReaderDrawerFragment pagePickerDialog;
    /**
     * saveSlide dismisses it when it is attached.
     */
    ResourceTableFragment resourcePickerDialog;
    /**
     * ToggleExpandListener uses it to expand or collapse a group.
     */
    RecyclerViewExpandableItemManager expandManager;
    SlideshowStore repository;
    /**
     * Holds only non-deleted slideshows, each with only its non-deleted slides. reload replaces
     * the whole list rather than editing it in place.
     */
    private List<Presentation> slideshows;
    /**
     * Every table of contents node below the root, flattened depth first.
     */
    private final List<NavigationElement> navigationElements;
    /**
     * The ResourceEntity nodes from navigationElements that have a non-empty href. Slides are
     * matched against them by href.
     */
    private final List<ResourceEntity> resourceEntities;
    public abstract class BaseGroupViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder
    
    {
        public FrameLayout container;
    
        public BaseGroupViewHolder(View view) {
            super(view);
            this.container = (FrameLayout)view.findViewById(R.id.container);
        }
    }
    
    public class ChildViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
    {
        /**
         * Only SlideViewHolder sets this to true, so onCheckChildCanStartDrag lets only slide rows
         * start a drag.
         */
        public boolean isSlide = false;
        public FrameLayout container;
    
        public ChildViewHolder(View view) {
            super(view);
            this.container = (FrameLayout)view.findViewById(R.id.container);
        }
    }
    
    public final class FooterViewHolder extends SlideshowAdapter.ChildViewHolder
    {
        public ImageButton addButton;
    
        public FooterViewHolder(View view) {
            super(view);
            this.isSlide = false;
            this.addButton = (ImageButton)view.findViewById(R.id.add_slide_button);
        }
    }
    
    public final class GroupViewHolder extends SlideshowAdapter.BaseGroupViewHolder
    {
        public TextView title;
        public ImageButton playButton;
        public ImageButton compareButton;
        public ImageButton menuButton;
    
        public GroupViewHolder(View view) {
            super(view);
            this.title = (TextView)view.findViewById(R.id.slideshow_item_title);
            this.playButton = (ImageButton)view.findViewById(R.id.play_button);
            this.compareButton = (ImageButton)view.findViewById(R.id.compare_button);
            this.menuButton = (ImageButton)view.findViewById(R.id.menu_button);
        }
    }
    
    public final class SlideViewHolder extends SlideshowAdapter.ChildViewHolder {
        public TextView title;
        public ImageView icon;
        public ImageButton menuButton;
    
        public SlideViewHolder(View view) {
            super(view);
            this.isSlide = true;
            this.title = (TextView)view.findViewById(R.id.slide_item_title);
            this.icon = (ImageView)view.findViewById(R.id.slide_item_icon);
            this.menuButton = (ImageButton)view.findViewById(R.id.slide_item_menu_button);
        }
    }

    /**
     * A linear search that returns the first entry whose href equals the slide's. Every stored
     * entry has a non-empty href, so a slide with a null href never matches.
     */
    private static ResourceEntity findResourceEntity(Presentation.Slide slide, List<ResourceEntity> resourceEntities) {
        for (ResourceEntity resourceEntity : resourceEntities) {
            if (TextUtils.equals(slide.getHref(), resourceEntity.getHref())) {
                return resourceEntity;
            }
        }
        return null;
    }

    /**
     * Pre-order traversal: each child is added before its own children. A tree root{A{A1},B} gives
     * [A, A1, B], and the root itself is not included.
     */
    private List<NavigationElement> collectChildren(NavigationElement root, List<NavigationElement> collected) {
        for (NavigationElement navigationElement : root.getChildren()) {
            collected.add(navigationElement);
            collectChildren(navigationElement, collected);
        }
        return collected;
    }

    public SlideshowAdapter(SlideshowListFragment slideshowListFragment, SlideshowStore slideshowRepository, RecyclerViewExpandableItemManager expandableItemManager) {
        this.fragment = slideshowListFragment;
        this.setHasStableIds(true);
        this.repository = slideshowRepository;
        this.expandManager = expandableItemManager;
        this.slideshows = slideshowRepository.getSlideshows();
        // Load the navigation elements
        NavigationElement rootNavigationElement = ContentLoader.loadToc(new ArrayList(), new ArrayList());
        // Flattening the tree lets resource entries at any depth be matched against slides.
        this.navigationElements = this.collectChildren(rootNavigationElement, new ArrayList<NavigationElement>());
        this.resourceEntities = new ArrayList<>();
        for (NavigationElement navigationElement : this.navigationElements) {
            if (!(navigationElement instanceof ResourceEntity)) {
                continue;
            }
            ResourceEntity resourceEntity = (ResourceEntity)navigationElement;
            // An entry without an href can never match a slide, so it is dropped.
            if (TextUtils.isEmpty(resourceEntity.getHref())) {
                continue;
            }
            resourceEntities.add(resourceEntity);
        }
        // Drop deleted slideshows and deleted slides
        Iterator<Presentation> iterator = slideshows.iterator();
        while (iterator.hasNext()) {
            Presentation slideshow = iterator.next();
            // Removing deleted slides here keeps getChildCount and child positions counting only
            // the slides that are shown.
            if (slideshow.isDeleted()) {
                iterator.remove();
                continue;
            }
            Iterator<Presentation.Slide> slideIterator = slideshow.getSlides().iterator();
            while (slideIterator.hasNext()) {
                Presentation.Slide slide = slideIterator.next();
                // Don't display nor count deleted slides
                if (slide.isDeleted()) {
                    slideIterator.remove();
                }
            }
        }

        // Second pass over the slideshows that remain. A matched slide takes the entry icon as its
        // caption, which onBindChildViewHolder later loads as the thumbnail. An unmatched slide
        // goes through flagMissingTarget.
        iterator = this.slideshows.iterator();
        while (iterator.hasNext()) {
            Presentation slideshow;
            Iterator<Presentation.Slide> slideIterator = (slideshow = iterator.next()).getSlides().iterator();
            while (slideIterator.hasNext()) {
                Presentation.Slide slide = slideIterator.next();
                ResourceEntity resourceEntity = SlideshowAdapter.findResourceEntity(slide, this.resourceEntities);
                if (resourceEntity == null) {
                    flagMissingTarget(slide);
                } else{
                    slide.setCaption(resourceEntity.getIcon());
                }
            }
        }
    }

    @Override public final int getGroupCount() {
        return slideshows.size();
    }

    @Override public final int getChildCount(int groupPosition) {
        // The extra row is the footer. With 3 slides there are 4 children, and the footer is at
        // position 3.
        return slideshows.get(groupPosition).getSlides().size() + 1;
    }

    @Override public final long getGroupId(int groupPosition) {
        // Stable ids need numeric slideshow ids; Long.parseLong throws NumberFormatException for
        // any other value.
        return Long.parseLong(slideshows.get(groupPosition).getId());
    }

    @Override public final long getChildId(int groupPosition, int childPosition) {
        Presentation presentation = slideshows.get(groupPosition);
        // The footer sits at index size and takes the group id times 1000, so group id 12 gives
        // 12000. Slide rows use their parsed slide id.
        return childPosition == presentation.getSlides().size() ? getGroupId(groupPosition) * 1000L : Long.parseLong(presentation.getSlides().get(childPosition).getSlideId());
    }

    @Override public final int getChildItemViewType(int groupPosition, int childPosition) {
        // The last child is the footer (type 1) and every other child is a slide (type 0). These
        // values match the cases in onCreateChildViewHolder and onBindChildViewHolder. With 2
        // slides the count is 3, so child 2 gets type 1.
        return childPosition != getChildCount(groupPosition) - 1 ? 0 : 1;
    }

    /**
     * Only the source group and the two child positions reach the store. The list is then reloaded
     * from the store rather than moved in place. The store's lists still hold the deleted
     * slideshows and deleted slides this list hides, so the positions are taken there by id.
     */
    @Override public final void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        List<Presentation> stored = repository.getSlideshows();
        Presentation shown = slideshows.get(fromGroupPosition);
        for (int group = 0; group < stored.size(); group++) {
            if (stored.get(group).getId().equals(shown.getId())) {
                List<Presentation.Slide> slides = stored.get(group).getSlides();
                // Example: the shown slides are [A, C] and the stored ones are [A, B deleted, C].
                // Dragging C to position 0 passes 2 and 0 to moveItem. indexOf gives -1 when a
                // slide id is not found in the stored list.
                repository.moveItem(group, indexOf(slides, shown.getSlides().get(fromChildPosition)), indexOf(slides, shown.getSlides().get(toChildPosition)));
            }
        }
        reload();
    }

    /**
     * Slides are compared by slide id, so the first slide with an equal id wins. Returns -1 when
     * no slide matches.
     */
    private static int indexOf(List<Presentation.Slide> slides, Presentation.Slide slide) {
        for (int i = 0; i < slides.size(); i++) {
            if (slides.get(i).getSlideId().equals(slide.getSlideId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Slideshows cannot be dragged, and a slide moves only within its own slideshow.
     */
    @Override public final void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {
    }

    @Override public final boolean onCheckGroupCanDrop(int draggingGroupPosition, int dropGroupPosition) {
        return false;
    }

    @Override public final boolean onCheckChildCanDrop(int draggingGroupPosition, int draggingChildPosition, int dropGroupPosition, int dropChildPosition) {
        // Allowing a drop only in the dragging slide's own group keeps fromGroupPosition and
        // toGroupPosition equal in onMoveChildItem.
        return draggingGroupPosition == dropGroupPosition;
    }

    @Override public final void onGroupDragStarted(int groupPosition) {
    }

    @Override public final void onChildDragStarted(int groupPosition, int childPosition) {
    }

    @Override public final void onGroupDragFinished(int fromGroupPosition, int toGroupPosition, boolean result) {
    }

    @Override public final void onChildDragFinished(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean result) {
    }

    /**
     * Same value as getGroupCount.
     */
    public final int getSlideshowCount() {
        return slideshows.size();
    }

    // Dialog callbacks: reload the slideshows
    @Override public final void onSlideEdited() {
        // Each callback rebuilds the list from the store through reload, so a change shows only
        // once it is in the store.
        reload();
    }

    @Override public final void onUrlAdded() {
        reload();
    }

    @Override public final void onEditFinished() {
        reload();
    }

    @Override public final void onBlankSlideAdded() {
        reload();
    }

    /**
     * Goes through the static SlideshowStore.addSlideshow rather than the repository instance,
     * then reloads. The date is the current time.
     */
    public final void createSlideshow(String userId, String bookId, String title) {
        Presentation slideshow = new Presentation();
        slideshow.setTitle(title);
        slideshow.setDate(new Date());
        slideshow.setUserId(userId);
        slideshow.setBookId(bookId);
        SlideshowStore.addSlideshow(slideshow);
        this.reload();
    }

    /**
     * Applies the same filtering as the constructor but sets no captions, because
     * onBindChildViewHolder sets them when each row is bound. Unmatched slides are flagged again
     * on every reload. notifyDataSetChanged then rebinds every row.
     */
    final void reload() {
        slideshows = repository.getSlideshows();
        Iterator<Presentation> iterator = slideshows.iterator();
        while (iterator.hasNext()) {
            Presentation slideshow = iterator.next();
            if (slideshow.isDeleted()) {
                iterator.remove();
                continue;
            }
            Iterator<Presentation.Slide> slideIterator = slideshow.getSlides().iterator();
            while (slideIterator.hasNext()) {
                Presentation.Slide slide = slideIterator.next();
                // Don't display nor count deleted slides
                if (slide.isDeleted()) {
                    slideIterator.remove();
                } else if (findResourceEntity(slide, resourceEntities) == null) {
                    flagMissingTarget(slide);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * For a slide with no matching resource: flags it when its target is missing from the
     * manifest. BLANK, URL and FILE slides are never flagged, even when no manifest item matches.
     * Flagged slides get red titles when bound.
     */
    private static void flagMissingTarget(Presentation.Slide slide) {
        // The slide href is resolved against the publication's base path so it can be looked up as
        // a manifest item. This needs the reader manager to hold an open publication.
        String href = PathUtils.resolveHref(slide.getHref(), ServiceLocator.getReaderManager().getPublication().getPackage().getBasePath(), false);
        boolean exists = ServiceLocator.getReaderManager().getPublication().getPackage().getManifestItem(href) != null;
        if (!exists && slide.getType() != Presentation.Slide.SlideType.BLANK && slide.getType() != Presentation.Slide.SlideType.URL && !slide.getType().equals(Presentation.Slide.SlideType.FILE)) {
            slide.setVisible(true);
        }
    }

    /**
     * Adds the slide through the repository and reloads so it shows. Then it closes whichever
     * picker dialog is still attached; the isAdded checks skip dismissing a dialog that is not
     * attached.
     */
    public final void saveSlide(Presentation.Slide slide, Presentation selectedSlideshow) {
        this.repository.addItemToSlideshow(slide, selectedSlideshow);
        reload();
        if (pagePickerDialog != null && pagePickerDialog.isAdded()) {
            pagePickerDialog.dismiss();
        }
        if (resourcePickerDialog != null && resourcePickerDialog.isAdded()) {
            resourcePickerDialog.dismiss();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // viewType comes from getChildItemViewType, and any other value throws.
        switch (viewType) {
            case 0:
                View view = inflater.inflate(R.layout.slideshow_slide_list_item,
                        viewGroup, false);
                return new SlideViewHolder(view);
            case 1:
                View footerView = inflater.inflate(R.layout.slideshow_slide_list_footer_item,
                        viewGroup, false);
                return new FooterViewHolder(footerView);
            default:
                throw new IllegalStateException("Unexpected viewType (= " + viewType + ")");
        }
    }

    /**
     * Every group uses the same layout, and the view type i is not read.
     */
    @Override public final RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View slideshowView = inflater.inflate(R.layout.slideshow_list_item, parent, false);
        return new GroupViewHolder(slideshowView);
    }

    static void showAddDialog(SlideshowAdapter adapter) {
        Intent intent = new Intent();
        // The book id comes from the reader manager's current book.
        intent.putExtra("com.samirediteur.isamir.reader.EXTRA_BOOK_ID", ServiceLocator.getReaderManager().getBook().getId());
        intent.putExtra("temp", true);
        // Kept in pagePickerDialog so that saveSlide can dismiss it later.
        adapter.pagePickerDialog = ReaderDrawerFragment.newInstance(intent);
        adapter.pagePickerDialog.show(adapter.fragment.getFragmentManager(), ReaderDrawerFragment.class.getCanonicalName());
    }

    static void showAddHyperlinkDialog(SlideshowAdapter adapter, Presentation slideshow) {
        AddHyperlinkDialogFragment dialog = AddHyperlinkDialogFragment.newInstance(AddHyperlinkDialogFragment.createIntent(slideshow.getId()));
        // With the adapter as listener, its dialog callback reloads the list once the dialog
        // reports back.
        dialog.setListener(adapter);
        dialog.show(adapter.fragment.getFragmentManager(), AddHyperlinkDialogFragment.class.getSimpleName());
    }

    static void showAddBlankSlideDialog(SlideshowAdapter adapter, Presentation slideshow) {
        SlideshowAddBlankDialogFragment dialog = SlideshowAddBlankDialogFragment.newInstance(SlideshowAddBlankDialogFragment.createIntent(slideshow.getId()));
        // With the adapter as listener, its dialog callback reloads the list once the dialog
        // reports back.
        dialog.setListener(adapter);
        dialog.show(adapter.fragment.getFragmentManager(), SlideshowAddBlankDialogFragment.class.getSimpleName());
    }

    /**
     * Only slide rows can be dragged, not the footer.
     */
    @Override public final boolean onCheckChildCanStartDrag(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        // The cast holds because every child holder created by onCreateChildViewHolder extends
        // ChildViewHolder.
        ChildViewHolder childHolder = (ChildViewHolder) holder;
        return childHolder.isSlide;
    }

    /**
     * Drag range of the slides of a slideshow, footer excluded.
     */
    @Override public final com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange onGetChildItemDraggableRange(RecyclerView.ViewHolder holder, int groupPosition, int childPosition) {
        Presentation slideshow = slideshows.get(groupPosition);
        // The footer at index size is left out of the range, so with 3 slides the range is 0 to 2.
        return new com.h6ah4i.android.widget.advrecyclerview.expandable.ChildPositionItemDraggableRange(0, slideshow.getSlides().size() - 1);
    }

    @Override public final com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange onGetGroupItemDraggableRange(RecyclerView.ViewHolder holder, int groupPosition) {
        return null;
    }

    /**
     * Slideshows cannot be dragged.
     */
    @Override public final boolean onCheckGroupCanStartDrag(RecyclerView.ViewHolder holder, int groupPosition, int x, int y) {
        return false;
    }

    @Override public final boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Returning false leaves expanding and collapsing to the ToggleExpandListener set on the
        // group container.
        return false;
    }

    @Override
    public final void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int viewType) {
        GroupViewHolder groupHolder = (GroupViewHolder) holder;
        Presentation slideshow = slideshows.get(groupPosition);
        groupHolder.title.setText(slideshow.getTitle());

        // Play and compare are disabled for a slideshow with no slides, and compare is hidden in
        // every case.
        groupHolder.playButton.setEnabled(!slideshow.getSlides().isEmpty());
        groupHolder.compareButton.setEnabled(!slideshow.getSlides().isEmpty());
        // Listeners are rebuilt on each bind so they carry the current groupPosition and
        // slideshow. After the list changes, reload's notifyDataSetChanged rebinds them.
        groupHolder.container.setOnClickListener(new ToggleExpandListener(this, groupPosition));
        groupHolder.menuButton.setOnClickListener(new OverflowMenuListener(this, slideshow));
        groupHolder.playButton.setOnClickListener(new ItemClickListener(this, slideshow));
        groupHolder.compareButton.setVisibility(View.GONE);
    }

    @Override public final void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType) {
        ChildViewHolder childHolder = (ChildViewHolder) holder;
        Presentation slideshow = slideshows.get(groupPosition);
        switch (viewType) {
            case 0:
                SlideViewHolder slideViewHolder = (SlideViewHolder) childHolder;
                // childPosition is below the slide count here, because type 0 never covers the
                // footer.
                Presentation.Slide slide = slideshow.getSlides().get(childPosition);

                Bitmap bm = null;

                ResourceEntity resourceEntity = findResourceEntity(slide, resourceEntities);

                // The caption is refreshed from the matched entry on each bind. An unmatched slide
                // keeps whatever caption it already had.
                if (resourceEntity != null) {
                    slide.setCaption(resourceEntity.getIcon());
                }

                if (!TextUtils.isEmpty(slide.getCaption())) {
                    bm = ContentLoader.loadImage(slide.getCaption());
                }

                // When there is no caption or no bitmap is loaded, the icon falls back to a
                // drawable chosen by slide type. FILE and any other unlisted type get the article
                // icon.
                if (bm != null) {
                    slideViewHolder.icon.setImageBitmap(bm);
                } else{
                    switch (slide.getType()) {
                        case PAGE:
                            slideViewHolder.icon.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.slideshow_slide_page_icon));
                            break;
                        case ARTICLE:
                            slideViewHolder.icon.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.slideshow_slide_article_icon));
                            break;
                        case BLANK:
                            slideViewHolder.icon.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.slideshow_slide_blank_icon));
                            break;
                        case URL:
                            slideViewHolder.icon.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.slideshow_slide_url_icon));
                            break;
                        default:
                            slideViewHolder.icon.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.slideshow_slide_article_icon));
                            break;
                    }
                }

                // isVisible is the flag set by flagMissingTarget. Black is set explicitly so a
                // recycled row loses an earlier red title.
                if (slide.isVisible()) {
                    slideViewHolder.title.setTextColor(fragment.getActivity().getResources().getColor(android.R.color.holo_red_dark));
                } else{
                    slideViewHolder.title.setTextColor(fragment.getActivity().getResources().getColor(android.R.color.black));
                }

                slideViewHolder.title.setText(slide.getName());
                slideViewHolder.menuButton.setOnClickListener(new SlideOptionsClickListener(this, slide));
                // childPosition is the slide's position in the filtered list, not in the store's
                // list.
                slideViewHolder.container.setOnClickListener(new SlideClickListener(this, slide, slideshow, childPosition));
                return;
            case 1:
                FooterViewHolder footerViewHolder = (FooterViewHolder) childHolder;
                // The footer's add button acts on the slideshow of its own group.
                footerViewHolder.addButton.setOnClickListener(new AddSlideClickListener(this, slideshow));
                return;
            default:
                return;
        }
    }
}
