/*
 * Lists the open publication's linear spine items as thumbnail rows, each holding at most one left
 * and one right page. onAttach takes the host activity as the drawer callbacks, and onCreate loads
 * the book from the id in the arguments. onCreateView pairs spine items into ThumbnailEntity rows
 * that ThumbnailAdapter binds to two image views. Thumbnail images are JPEG files named by 1-based
 * spine position in the book's thumbnails directory. setCurrentSrcHref tracks the page being read
 * and scrolls to its row.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.data.entity.ThumbnailEntity;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.presentation.view.activity.BaseActivity;
import fr.pelnodex.pubreader.storage.IntentFactory;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.readium.sdk.android.Package;
import org.readium.sdk.android.SpineItem;

public final class ThumbnailListFragment extends Fragment {

    private static final String TAG = NavigationTableFragment.class.getSimpleName();
    /**
     * Package-visible so the row click listeners can look up entities through it; null until
     * onCreateView builds it.
     */
    ThumbnailAdapter adapter;
    ReaderDrawerFragment.ReaderDrawerCallbacks listener;
    /**
     * Href of the page being read, held as an empty string rather than null both by
     * setCurrentSrcHref and when restoring saved state.
     */
    private String currentSrcHref = "";
    private ListView thumbnailsGrid;
    private Book book;
    private String bookId;


    public static ThumbnailListFragment newInstance(Intent intent) {

        ThumbnailListFragment thumbnailListFragment = new ThumbnailListFragment();
        thumbnailListFragment.setArguments(IntentFactory.toBundle(intent));

        return thumbnailListFragment;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the callbacks fails at attach time, with a message
            // naming the activity and the interface.
            this.listener = (ReaderDrawerFragment.ReaderDrawerCallbacks) activity;
        } catch (ClassCastException s) {

            throw new ClassCastException(
                    (new StringBuilder()).append(activity.toString()).append(" must implement fragment's ").append(ReaderDrawerFragment.ReaderDrawerCallbacks.class.getSimpleName()).append(".").toString());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null != savedInstanceState) {

            this.currentSrcHref = savedInstanceState.getString("current_src_href", "");
        }

        bookId = BaseActivity.toIntent(getArguments()).getStringExtra("com.samirediteur.isamir.reader.EXTRA_BOOK_ID");

        // The book record supplies the ISBN that getView uses to find the thumbnail files.
        this.book = ServiceLocator.getBookRepository().getBook(bookId);
    }


    @Override
    public final void onSaveInstanceState(
            Bundle outState) {

        outState.putString("current_src_href", this.currentSrcHref);

        super.onSaveInstanceState(outState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        View rootView = inflater.inflate(R.layout.fragment_thumbnails, container, false);


        this.thumbnailsGrid = (ListView) rootView.findViewById(R.id.thumbnails_gridview);
        // Get page entities


        Package opf = ServiceLocator.getReaderManager().getPublication().getPackage();

        // The first spine item alone decides whether the publication is fixed layout. Rows pair
        // two pages only for a fixed layout whose rendition spread is not "none", and rtl reverses
        // which side closes a spread.
        SpineItem firstItem = opf.getSpineItems().get(0);

        boolean fixedLayout = firstItem.isFixedLayout(opf);
        boolean twoPages = !TextUtils.equals(opf.getRenditionSpread(), "none") && fixedLayout;
        boolean rtl = TextUtils.equals(opf.getPageProgressionDirection(), "rtl");


        List<ThumbnailEntity> pageEntities = new ArrayList<>();
        // The row being filled; null means the next linear page starts a new row.
        ThumbnailEntity pageEntity = null;

        List<SpineItem> pageList = opf.getSpineItems();

        for (int i = 0; i < pageList.size(); i++) {
            SpineItem page = pageList.get(i);
            // Non-linear items neither fill nor close a row. Positions still come from the spine
            // index i, so the numbering skips them.
            if (page.isLinear()) {
                String pageSide = page.getPageSpread();

                if (pageEntity == null) {
                    pageEntity = new ThumbnailEntity();
                }

                // For an explicit left page, a row that already has a left page is closed first.
                // Right-to-left books read right then left, so there the left page ends the row;
                // left-to-right rows stay open for the right page.
                if (pageSide.equalsIgnoreCase("page-spread-left")) {
                    if (pageEntity.getLeftPage() != null) {
                        pageEntities.add(pageEntity);
                        pageEntity = new ThumbnailEntity();
                    }
                    pageEntity.setLeftPage(page);
                    pageEntity.setLeftPostion(i + 1);
                    if (rtl) {
                        pageEntities.add(pageEntity);
                        pageEntity = null;
                    }

                } else if (pageSide.equalsIgnoreCase("page-spread-right")) {
                    // This is the mirror case: left-to-right books close the row on the right
                    // page, and right-to-left books keep it open for the next left page.
                    if (pageEntity.getRightPage() != null) {
                        pageEntities.add(pageEntity);
                        pageEntity = new ThumbnailEntity();
                    }
                    pageEntity.setRightPage(page);
                    pageEntity.setRightPosition(i + 1);
                    if (!rtl) {
                        pageEntities.add(pageEntity);
                        pageEntity = null;
                    }
                } else {
                    // Pages with no spread hint pair by index parity when two-page rows are on. In
                    // left-to-right books odd indices go left, and even indices go right and close
                    // the row. So index 0 stands alone as a right page, and indices 1 and 2 form a
                    // row with positions 2 and 3. Right-to-left books put even indices on the
                    // left. Without two-page rows, each page becomes its own right-only row.
                    if (twoPages && (rtl ? i % 2 == 0 : i % 2 == 1)) {
                        pageEntity.setLeftPage(page);
                        pageEntity.setLeftPostion(i + 1);
                    } else {
                        pageEntity.setRightPage(page);
                        pageEntity.setRightPosition(i + 1);
                        pageEntities.add(pageEntity);
                        pageEntity = null;
                    }
                }
            }
        }

        // A row still open at the end, such as a final left page in a left-to-right book, is still
        // listed.
        if (pageEntity != null) {
            pageEntities.add(pageEntity);
        }


        // Set up spine items
        this.adapter = new ThumbnailAdapter(pageEntities, twoPages);
        // Flip ListView in right-to-left mode
        this.thumbnailsGrid.setRotationY(rtl ? 180 : 0);
        this.thumbnailsGrid.setAdapter(this.adapter);

        return rootView;
    }

    /**
     * Stores null as an empty string and rebinds the rows. isModified is taken before that,
     * against the raw argument. The list scrolls only when the href changed and indexOfHref finds
     * a row, so repeating the same href never re-scrolls. Before onCreateView the adapter is null,
     * and only the field changes.
     */
    public final void setCurrentSrcHref(String srcHref) {


        boolean isModified = !TextUtils.equals(this.currentSrcHref, srcHref);

        if (null == srcHref) {


            this.currentSrcHref = "";
        } else {


            this.currentSrcHref = srcHref;
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
            // scroll to selected item
            int selected = this.adapter.indexOfHref(this.currentSrcHref);
            if (selected != -1 && isModified) {
                this.thumbnailsGrid.smoothScrollToPosition(selected);
            }
        }
    }

    /**
     * Binds each paired row to two image views, with the position doubling as the item id.
     * showPlaceholder carries the fragment's two-page flag: an empty side keeps its space in
     * two-page mode, and the flag also gates indexOfHref.
     */
    final class ThumbnailAdapter extends BaseAdapter {
        boolean showPlaceholder = true;
        List<ThumbnailEntity> entities;


        public ThumbnailAdapter(List<ThumbnailEntity> entities, boolean showPlaceholder) {
            this.entities = entities;
            this.showPlaceholder = showPlaceholder;
        }

        @Override
        public final int getCount() {

            return this.entities.size();
        }

        @Override
        public final Object getItem(int i) {

            return this.getEntity(i);
        }

        public final ThumbnailEntity getEntity(int i) {

            return this.entities.get(i);
        }

        @Override
        public final long getItemId(int i) {

            return i;
        }

        final ThumbnailListFragment getFragment() {
            return ThumbnailListFragment.this;
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {


            final ThumbnailViewHolder thumbnailViewHolder;
            if (view == null) {
                // A new row looks up its image views once and gets one click listener per side; a
                // recycled row reuses the holder kept in its view tag.
                view = LayoutInflater.from(getActivity()).inflate(R.layout.spineitem_list_item, viewGroup, false);
                thumbnailViewHolder = new ThumbnailViewHolder();

                thumbnailViewHolder.leftImage = (ImageView) view.findViewById(R.id.left_thumbnail_imageview);
                thumbnailViewHolder.rightImage = (ImageView) view.findViewById(R.id.right_thumbnail_imageview);

                thumbnailViewHolder.leftImage.setOnClickListener(new LeftThumbnailClickListener(this));

                thumbnailViewHolder.rightImage.setOnClickListener(new RightThumbnailClickListener(this));

                view.setTag(thumbnailViewHolder);

            } else {
                thumbnailViewHolder = (ThumbnailViewHolder) view.getTag();
            }
            // The position tags are reset on every bind because row views are recycled, and the
            // click listeners read them to find the tapped row's entity.
            thumbnailViewHolder.leftImage.setTag(i);
            thumbnailViewHolder.rightImage.setTag(i);


            // get ref of left spine item
            SpineItem leftSpineItem = this.entities.get(i).getLeftPage();
            if (leftSpineItem != null) {

                // The path is the thumbnails directory for the book's ISBN, plus the 1-based spine
                // position, plus .jpg; a page at spine index 4 reads 5.jpg.
                File thumbnailFile = new File(StorageUtils.getThumbnailsDir(getActivity(),
                        ThumbnailListFragment.this.book.getIsbn()).getPath() + "/" + entities.get(i).getLeftPostion() + ".jpg");
                if (thumbnailFile.exists()) {
                    ImageLoader.getInstance().displayImage(Uri.fromFile(thumbnailFile).toString(), thumbnailViewHolder.leftImage);
                    thumbnailViewHolder.leftImage.setVisibility(View.VISIBLE);

                } else {
                    thumbnailViewHolder.leftImage.setVisibility(View.INVISIBLE);
                }
            } else {
                // When the row has no left page, two-page mode keeps the empty side's space so the
                // single page stays on its side; single-page mode collapses it.
                thumbnailViewHolder.leftImage.setVisibility(showPlaceholder ? View.INVISIBLE : View.GONE);
            }

            // get ref of right spine item
            SpineItem rightSpineItem = this.entities.get(i).getRightPage();
            if (rightSpineItem != null) {
                File thumbnailFile = new File(StorageUtils.getThumbnailsDir(getActivity(),
                        ThumbnailListFragment.this.book.getIsbn()).getPath() + "/" + entities.get(i).getRightPosition() + ".jpg");
                if (thumbnailFile.exists()) {
                    ImageLoader.getInstance().displayImage(Uri.fromFile(thumbnailFile).toString(), thumbnailViewHolder.rightImage);

                    thumbnailViewHolder.rightImage.setVisibility(View.VISIBLE);
                } else {
                    thumbnailViewHolder.rightImage.setVisibility(View.INVISIBLE);
                }
            } else {
                thumbnailViewHolder.rightImage.setVisibility(showPlaceholder ? View.INVISIBLE : View.GONE);
            }

            return view;
        }

        /**
         * Checks one page per row: the left page, or the right page when the row has no left page,
         * so a row's second page never matches. Returns -1 when nothing matches. It also always
         * returns -1 in single-page mode, because showPlaceholder is then false.
         */
        public final int indexOfHref(String href) {
            for (int i = 0; i < this.entities.size(); i++) {
                ThumbnailEntity pageEntity = this.entities.get(i);
                if (pageEntity != null) {
                    SpineItem item = pageEntity.getLeftPage();
                    if (item == null) {
                        item = pageEntity.getRightPage();
                    }
                    if (TextUtils.equals(item.getHref(), href) && this.showPlaceholder) {
                        return i;
                    }
                }
            }
            return -1;
        }

        public final class ThumbnailViewHolder {
            public ImageView leftImage;
            public ImageView rightImage;
        }

    }
}
