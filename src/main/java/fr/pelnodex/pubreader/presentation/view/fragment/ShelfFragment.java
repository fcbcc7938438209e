/*
 * Displays the user's shelves as one vertical list in which each shelf holds its own list of
 * books, and runs the open, download, cancel, delete, update and rights-check actions on those
 * books. The ShelfManager comes from newInstance or setBookCollection, and the ShelfListener comes
 * from the host activity in onAttach. Between onResume and onPause the fragment listens to the
 * manager's store, to a sync listener and to connectivity broadcasts. Each store callback is
 * wrapped in a runnable and passed to runOnUiThread. CollectionAdapter turns positions into shelf
 * rows and keeps one BookAdapter per shelf name, and BookAdapter binds each book's metadata,
 * status buttons, warning and cover.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.DownloadBookManager;
import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.ShelfManager;
import fr.pelnodex.pubreader.business.ads.AdSlideshow;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.LocalBook;
import fr.pelnodex.pubreader.domain.model.Shelf;
import fr.pelnodex.pubreader.prefs.MetadataPreferences;
import fr.pelnodex.pubreader.presentation.view.ReaderView;
import fr.pelnodex.pubreader.presentation.view.activity.ShelfActivity;
import fr.pelnodex.pubreader.presentation.view.component.AnchoredPopup;
import fr.pelnodex.pubreader.presentation.view.component.CustomSwipeToRefreshLayout;
import fr.pelnodex.pubreader.presentation.view.component.DividerItemDecoration;
import fr.pelnodex.pubreader.presentation.view.component.LoginView;
import fr.pelnodex.pubreader.presentation.view.component.adslideshow.CustomViewFlipper;
import fr.pelnodex.pubreader.presentation.view.component.layoutmanager.CustomLinearLayoutManager;
import fr.pelnodex.pubreader.storage.DateFormatter;
import fr.pelnodex.pubreader.storage.IntentFactory;
import fr.pelnodex.pubreader.storage.NetworkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShelfFragment extends Fragment implements ReaderView {

    /**
     * Set as the tag of the root view inflated in onCreateView.
     */
    static final String TAG = "y";

    /**
     * Source of shelves and books, and target of every book action; it must be set before onResume
     * and before the adapters count items, because both dereference it without a null check.
     */
    ShelfManager bookCollection;

    /**
     * Filled lazily by CollectionAdapter.onBindViewHolder and keyed by shelf name, so two shelves
     * that share a name would share one BookAdapter.
     */
    HashMap<String, BookAdapter> collectionAdapters;

    /**
     * One instance is set on both verticalListView and collectionListView, so the two lists show
     * the same shelf rows.
     */
    CollectionAdapter shelfAdapter;

    /**
     * Visible when gridMode is false; onOptionsItemSelected swaps it with collectionListView.
     */
    private RecyclerView verticalListView;

    /**
     * Visible when gridMode is true.
     */
    private RecyclerView collectionListView;


    /**
     * True gives each shelf a horizontal row built from shelf_grid_item, and false gives a
     * vertical list built from shelf_list_item. It is read when book holders are created and when
     * shelf rows are bound.
     */
    private boolean gridMode = true;

    private ImageButton connectBanner ;

    private LoginView loginView;

    private CustomViewFlipper adSlideshow;

    /**
     * Null until onCreateOptionsMenu runs, which is why ConnectivityReceiver checks it first.
     */
    private MenuItem connectivityItem;

    private ConnectivityReceiver connectivityReceiver;

    /**
     * Taken from the DownloadBookManager singleton in onAttach; BookAdapter.onClick asks it
     * whether a book is already downloading.
     */
    DownloadBookManager downloadManager;

    /**
     * onPause stops its spinner, and CollectionAdapter reads isRefreshing to decide whether to
     * show the empty-shelf message.
     */
    CustomSwipeToRefreshLayout swipeRefresh;

    /**
     * Starts as the static fallback, is replaced by the activity in onAttach and is restored in
     * onDetach, so calls through it need no null check.
     */
    ShelfListener listener = emptyListener;

    /**
     * The manager is set directly on the new instance and is not part of the arguments bundle;
     * only the intent is stored there, through IntentFactory.toBundle. onCreate retains the
     * instance so the field survives configuration changes.
     */
    public static ShelfFragment newInstance(Intent intent, ShelfManager bookCollection) {

        ShelfFragment
                fragment = new ShelfFragment();
        fragment.bookCollection = bookCollection;

        fragment.setArguments(IntentFactory.toBundle(intent));

        return fragment;
    }

    /**
     * Lets a caller supply the manager to an instance that was not built by newInstance, for
     * example before onResume uses it.
     */
    public final void setBookCollection(ShelfManager bookCollection) {
        this.bookCollection = bookCollection;
    }

    /**
     * Registered in onResume for CONNECTIVITY_CHANGE and unregistered in onPause. It sets the wifi
     * or no-wifi icon from the current network state and does nothing until the menu has been
     * created.
     */
    private final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (connectivityItem != null) {
                connectivityItem.setIcon(NetworkUtils.isOnline(getActivity()) ? R.drawable.bar_wifi : R.drawable.bar_wifi_no);
            }
        }
    }

    /**
     * Fails fast with ClassCastException when the host does not implement ShelfListener. The
     * listener assignment happens before anything in onResume calls registerSyncListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ShelfListener) {
            listener = (ShelfListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implement fragment's "
                    + ShelfListener.class.getSimpleName() + ".");
        }
        this.downloadManager = DownloadBookManager.getInstance();
    }

    /**
     * Switches back to the shared fallback so the fragment keeps no reference to the detached
     * activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = emptyListener;
    }

    /**
     * With setRetainInstance(true), the adapters, the BookAdapter cache and the receiver built
     * here outlive a configuration change, while the views are rebuilt in onCreateView and
     * reattached to the same shelfAdapter. setHasOptionsMenu(true) is what makes
     * onCreateOptionsMenu run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        getArguments();
        shelfAdapter = new CollectionAdapter(getActivity());
        collectionAdapters = new HashMap();
        connectivityReceiver = new ConnectivityReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // The last argument is false, so the inflater does not attach the view to container; the
        // fragment manager attaches it later.
        final View result = inflater.inflate(R.layout.fragment_shelf, container, false);
        result.setTag(TAG);


        connectBanner = ((ImageButton) result.findViewById(R.id.shelf_connect_banner_btn));
        this.loginView = ((LoginView) result.findViewById(R.id.shelf_login_view));

        // The connect banner ends up GONE in both branches. If registration is supported and the
        // user is logged out, the login view is hidden too. Otherwise the login view is shown, and
        // the banner still gets a ForwardClickListener.
        boolean registrationSupport = ServiceLocator.getAuthManager().supportsRegistration();
        boolean notLoggedIn = !ServiceLocator.getAuthManager().isLoggedIn();
        if ((registrationSupport) && (notLoggedIn)) {
            this.connectBanner.setVisibility(View.GONE);
            this.loginView.setVisibility(View.GONE);
        } else {
            this.connectBanner.setOnClickListener(new ForwardClickListener(this));
            "contoso".equals("fabrikam");
            this.loginView.setVisibility(View.VISIBLE);
            this.connectBanner.setVisibility(View.GONE);

        }


        adSlideshow = (CustomViewFlipper)result.findViewById(R.id.shelf_ad_slideshow);
        AdSlideshow.isEnabled();

        // Both lists share shelfAdapter, but each gets its own LinearLayoutManager, because a
        // RecyclerView LayoutManager can be attached to only one RecyclerView at a time.
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getActivity());
        verticalLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        verticalListView = ((RecyclerView) result.findViewById(R.id.shelf_vertical_collection_listview));
        verticalListView.setAdapter(shelfAdapter);
        verticalListView.setLayoutManager(verticalLayoutManager);
        verticalListView.setVerticalScrollBarEnabled(true);
        LinearLayoutManager collectionLayoutManager = new LinearLayoutManager(getActivity());
        collectionLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        collectionListView = ((RecyclerView) result.findViewById(R.id.shelf_collection_listview));
        collectionListView.setAdapter(shelfAdapter);
        collectionListView.setLayoutManager(collectionLayoutManager);
        collectionListView.setVerticalScrollBarEnabled(true);
        // A pull-to-refresh reaches a SwipeRefreshListener that holds this fragment. The three ids
        // passed to setSwipeableChildren are the two shelf lists and the empty-collection view.
        swipeRefresh = ((CustomSwipeToRefreshLayout) result.findViewById(R.id.swipe_container));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshListener(this));
        swipeRefresh.setBackgroundColor(getResources().getColor(R.color.refresh_progress_background));
        swipeRefresh.setColorSchemeResources(R.color.refresh_progress_one, R.color.refresh_progress_two);
        swipeRefresh.setSwipeableChildren(R.id.shelf_collection_listview, R.id.shelf_vertical_collection_listview, R.id.shelf_collection_listview_empty);

        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Pairs with onPause: the store listener, the sync listener and the connectivity receiver
     * added here are each removed there. bookCollection must already be set, or this throws
     * NullPointerException.
     */
    @Override
    public void onResume() {
        super.onResume();
        bookCollection.getStore().addListener(this);
        AdSlideshow.isEnabled();
        this.listener.registerSyncListener(new ShelfActivityListenerImpl(this));
        getActivity().registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Stops the spinner and undoes each registration made in onResume. Context.unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered, so these two
     * lifecycle methods must stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        swipeRefresh.setRefreshing(false);
        listener.unregisterSyncListener();
        bookCollection.getStore().removeListener(this);
        getActivity().unregisterReceiver(connectivityReceiver);
    }

    /**
     * Sets the starting icon, because ConnectivityReceiver only updates it when a broadcast
     * arrives.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_shelf_fragment, menu);
        this.connectivityItem = menu.findItem(R.id.connectivity_indicator);
        this.connectivityItem.setIcon(NetworkUtils.isOnline(getActivity()) ? R.drawable.bar_wifi : R.drawable.bar_wifi_no);
    }

    /**
     * Only the list-toggle item is consumed (returns true). The icon shows the mode the next tap
     * will switch to: grid mode shows bar_list. Only the visibility of the two lists changes here;
     * CollectionAdapter reads gridMode again when it next binds a shelf row.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_view_as_list) {
            this.gridMode = (!this.gridMode);
            if (this.gridMode) {
                item.setIcon(R.drawable.bar_list);
                verticalListView.setVisibility(View.GONE);
                collectionListView.setVisibility(View.VISIBLE);
                collectionListView.requestLayout();
            } else {
                item.setIcon(R.drawable.bar_grid);
                collectionListView.setVisibility(View.GONE);
                verticalListView.setVisibility(View.VISIBLE);
                verticalListView.requestLayout();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Each store callback from here down hands the adapter update to a runnable on the UI thread.
     * The callbacks are registered only between onResume and onPause, while getActivity() is
     * attached.
     */
    @Override
    public final void onNameChanged(String collectionName) {
        getActivity().runOnUiThread(new ResetListRunnable(this));
    }

    @Override
    public final void onShelvesCleared() {
        getActivity().runOnUiThread(new ClearListRunnable(this));
    }

    /**
     * position comes from the store's shelf list; in CollectionAdapter, shelf n sits at row n + 1
     * because of the message row at 0.
     */
    @Override
    public final void onShelfAdded(int position) {
        getActivity().runOnUiThread(new NotifyItemInsertedRunnable(this, position));
    }

    @Override
    public final void onShelfRemoved(int position) {
        getActivity().runOnUiThread(new NotifyItemRemovedRunnable(this, position));
    }

    @Override
    public final void onBooksReset() {
        getActivity().runOnUiThread(new AdapterChangedRunnable(this));
    }

    @Override
    public final void onBookChanged(Book book) {
        getActivity().runOnUiThread(new BookStatusChangedRunnable(this, book));
    }

    @Override
    public final void onCatalogChanged() {
        getActivity().runOnUiThread(new AdapterRefreshRunnable(this));
    }

    /**
     * Shelf and position identify the changed row inside that shelf's cached BookAdapter.
     */
    @Override
    public final void onBookAddedToShelf(Shelf shelf, int position) {
        getActivity().runOnUiThread(new ItemInsertedInAdapterRunnable(this, shelf, position));
    }

    @Override
    public final void onBookRemovedFromShelf(Shelf shelf, int position) {
        getActivity().runOnUiThread(new ItemRemovedInAdapterRunnable(this, shelf, position));
    }

    @Override
    public final void onBookRemoved() {
        getActivity().runOnUiThread(new DataSetChangedRunnable(this));
    }

    /**
     * Static helpers that take the fragment explicitly and delegate to its ShelfManager.
     */
    static void cancelDownload(ShelfFragment fragment, Book book) {
        fragment.bookCollection.cancelDownload(book);
    }

    static void deleteBook(ShelfFragment fragment, Book book) {
        fragment.bookCollection.deleteBook(book);
    }

    /**
     * When online, asks the manager to fetch the book, reporting errors to a DownloadErrorListener
     * for this fragment; when offline, only shows a long toast and queues nothing.
     */
    static void checkRights(ShelfFragment fragment, Book book) {
        if (NetworkUtils.isOnline(fragment.getActivity())) {
            fragment.bookCollection.fetchBook(book, new DownloadErrorListener(fragment), false);
            return;
        }
        Toast.makeText(fragment.getActivity(), R.string.shelf_error_start_download_no_network, Toast.LENGTH_LONG).show();
    }

    /**
     * Same online check as checkRights, but it starts downloadBook instead of fetchBook.
     */
    static void updateBook(ShelfFragment fragment, Book book) {
        if (NetworkUtils.isOnline(fragment.getActivity())) {
            fragment.bookCollection.downloadBook(book);
            return;
        }
        Toast.makeText(fragment.getActivity(), R.string.shelf_error_start_download_no_network, Toast.LENGTH_LONG).show();
    }

    /**
     * Static and created at class initialisation, so it exists before the instance field
     * initializer that assigns listener runs.
     */
    private static ShelfListener emptyListener = new EmptyShelfListener();

    /**
     * Contract the host activity must implement, checked in onAttach. onResume calls
     * registerSyncListener and onPause calls unregisterSyncListener.
     */
    public static interface ShelfListener {
        public abstract void onLoadingChanged(boolean enabled);

        public abstract void onForwardClicked();

        public abstract void unregisterSyncListener();

        public abstract void registerSyncListener(ShelfActivity.SyncListener listener);
    }

    /**
     * Binds one shelf's books and also serves as the click listener for every clickable child.
     * onCreateViewHolder stores the holder as each child's tag so onClick can find the row.
     * getItemCount reads the shelf's own list while binding reads getStore().getBooks(collection),
     * so both lists must have the same length for each position to be valid.
     */
    class BookAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        final String TAG = BookAdapter.class.getSimpleName();
        final ShelfFragment owner = ShelfFragment.this;
        Context context;
        private Shelf collection;

        public BookAdapter(Context context, Shelf collection) {
            this.collection = collection;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return this.collection.getBooks().size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            BookViewHolder holder = (BookViewHolder) viewHolder;
            Book book = bookCollection.getStore().getBooks(this.collection).get(i);
            MetadataPreferences prefs = MetadataPreferences.from(this.context);
            holder.metadataContainer.removeAllViews();
            // size starts from book.getSize() when that is positive. It is replaced by the value
            // of any metadata named "size" (case-insensitive) found under a preference key. If
            // neither exists it stays null and no size line is added.
            String size = null;

            if (book.getSize() > 0)
                size = String.valueOf(book.getSize());
            // Adds one line per preference key, only when the key yields non-size values. Each
            // value passes through DateFormatter and the values are joined with ", ". For example,
            // values a and b under a key whose locale label is L show "L : a, b".
            for (String metaDataKey : prefs.getKeys()) {
                TextView metaDataTextView = new TextView(getActivity());
                List selectedValues = book.findMetadatas(metaDataKey);
                List<String> values = new ArrayList<String>();
                Iterator iterator = selectedValues.iterator();
                while (iterator.hasNext()) {
                    Book.Metadata metadata = (Book.Metadata) iterator.next();
                    if (!metadata.getName().equalsIgnoreCase("size")) {
                        String formattedDate = DateFormatter.format(getActivity(), metadata.getValue());
                        values.add(formattedDate);
                    } else {
                        size = metadata.getValue();
                    }
                }
                String metaDataValue = TextUtils.join(", ", values);
                if (!(TextUtils.isEmpty(metaDataValue))) {
                    metaDataTextView.setText(prefs.getLocale(metaDataKey) + " : " +metaDataValue);
                    holder.metadataContainer.addView(metaDataTextView);
                }

            }
            // Every book bound here is assumed to be a LocalBook; any other Book type throws
            // ClassCastException.
            LocalBook localBook = (LocalBook) book;

            // A null sync date, or one at or before the epoch (0 ms), adds no expiration line.
            // Otherwise the date is shown as dd/MM/yyyy.
            if (localBook.getLastSyncDate() != null && localBook.getLastSyncDate().getTime() > 0) {
                TextView expirationDate = new TextView(getActivity());
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd/MM/yyyy");
                String strExpirationDate = dateFormat2.format(localBook.getLastSyncDate());
                expirationDate.setText(getString(R.string.shelf_expiration_date) + " : " + strExpirationDate);
                holder.metadataContainer.addView(expirationDate);
            }
            // The remaining count is getTotalPages() minus getCurrentPage(); for example, 5 and 2
            // show 3.
            TextView numberOfInstallationsAllowed = new TextView(getActivity());

            // 999999 stands for an unlimited number of installations
            if (localBook.getTotalPages() == 999999) {

                numberOfInstallationsAllowed.setText(getString(R.string.book_installations_number_left) + " : " + getString(R.string.book_installations_number_unlimited));


            } else {
                numberOfInstallationsAllowed.setText(getString(R.string.book_installations_number_left) + " : " + (localBook.getTotalPages() - localBook.getCurrentPage()));

            }


            holder.metadataContainer.addView(numberOfInstallationsAllowed);
            TextView fileSize = new TextView(getActivity());
            if (!TextUtils.isEmpty(size)) {
                fileSize.setText(getString(R.string.shelf_book_size, size));
                holder.metadataContainer.addView(fileSize);
            }

            holder.titleText.setText(book.getTitle());
            // Status decides which of the download button, progress bar, open button and more
            // button are shown; only SUCCESSFUL shows open and more. Worked example for RUNNING: a
            // getDownloadProgress() of 50 gives 20 + round(40.0) = 60, and 100 gives 100. PENDING
            // shows a fixed 20.
            switch (book.getDownloadStatus()) {
                case DOWNLOAD_STATUS_RUNNING:
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // the first 20% stand for the pending state, the download fills the remaining 80%
                    holder.progressBar.setProgress(20 + (int) Math.round(book.getDownloadProgress() * 0.8D));
                    holder.openButton.setVisibility(View.GONE);
                    holder.moreButton.setVisibility(View.GONE);
                    break;
                case DOWNLOAD_STATUS_SUCCESSFUL:
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.openButton.setVisibility(View.VISIBLE);
                    holder.moreButton.setVisibility(View.VISIBLE);
                    break;
                case DOWNLOAD_STATUS_FAILED:
                case DOWNLOAD_STATUS_CANCELED:
                case DOWNLOAD_STATUS_UNSTARTED:
                case DOWNLOAD_STATUS_UNKNOWN:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.openButton.setVisibility(View.GONE);
                    holder.moreButton.setVisibility(View.GONE);
                    break;
                case DOWNLOAD_STATUS_PENDING:

                    holder.downloadButton.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.openButton.setVisibility(View.GONE);
                    holder.moreButton.setVisibility(View.GONE);
                    holder.progressBar.setProgress(20);

                    break;
                // Any status not listed above gets the same layout as the failed and unstarted
                // cases.
                default:
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.openButton.setVisibility(View.GONE);
                    holder.moreButton.setVisibility(View.GONE);
            }


            // isDownloading is true when the manager reports an active download or the status is
            // SUCCESSFUL, RUNNING or PENDING. Downloadable means not pinned and downloading.
            // Upgradable means not downloading, completed and not pinned. For example, an unpinned
            // SUCCESSFUL book is downloadable, so it shows the download-limit warning.
            boolean isDownloading = ((DownloadBookManager.getInstance().isDownloading(book.getId())) || (book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL) || (book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_RUNNING) || (book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_PENDING));
            boolean isUnpinnable = localBook.isPinned();
            boolean isBookDRMConstrained = localBook.isCompleted();
            boolean isBookDownloadable = (!(isUnpinnable)) && (isDownloading);
            boolean isBookUpgradable = (!(isDownloading)) && (isBookDRMConstrained) && (!(isUnpinnable));
            Date expiryDate = localBook.getLastSyncDate();
            // Counts as expired only when the date is after the epoch and before now, so a zero
            // date never expires.
            boolean isExpired = (expiryDate != null) && (expiryDate.before(new Date())) && (expiryDate.after(new Date(0)));

            // Expiry takes priority: an expired book shows the expired text even when it is also
            // downloadable or upgradable.
            if ((!(isBookDownloadable)) && (!(isBookUpgradable)) && (!(isExpired))) {
                holder.warningView.setVisibility(View.GONE);
            } else if (isExpired) {
                holder.warningView.setVisibility(View.VISIBLE);
                holder.warningText.setText(R.string.shelf_expired_book);
            } else {
                holder.warningView.setVisibility(View.VISIBLE);
                holder.warningText.setText(R.string.shelf_download_limit_reached);
            }

            ImageView imageCover = holder.cover;
            String url = book.getCoverUrl();
            // If the cover file is already in the disk cache, network downloads are denied before
            // display; otherwise they are allowed. The flag is set on the singleton ImageLoader,
            // not on this single request.
            File imageFile = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());

            boolean isNotCached = (imageFile == null) || (!(imageFile.exists()));
            if (isNotCached) {
                ImageLoader.getInstance().denyNetworkDownloads(false);
                ImageLoader.getInstance().displayImage(url, imageCover);
            } else {
                ImageLoader.getInstance().denyNetworkDownloads(true);
                ImageLoader.getInstance().displayImage(url, imageCover);
            }

        }

        @Override
        public void onClick(View view) {
            BookViewHolder holder = (BookViewHolder) view.getTag();
            int position = holder.getPosition();
            final Book book = collection.getBooks().get(position);

            // Cover, download and open clicks, and item-root clicks in list mode only, trigger the
            // main action. In grid mode an item-root click matches neither branch and does
            // nothing.
            if ((((((
                    (!(gridMode)) && (view.getId() == holder.itemRoot.getId())) || (view.getId() == holder.cover.getId())) || (view.getId() == holder.downloadButton.getId())) || (view.getId() == holder.openButton.getId())))) {
                // SUCCESSFUL opens the book, and RUNNING or PENDING asks whether to cancel,
                // through a BookDownloadConfirmListener that holds this adapter and the book.
                if (book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL) {
                    bookCollection.openBook(book, context);
                } else if ((book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_RUNNING) || (book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_PENDING)) {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.shelf_dialog_confirm_cancel_download_title).setMessage(R.string.shelf_dialog_confirm_cancel_download_message).setPositiveButton(R.string.yes, new BookDownloadConfirmListener(this, book)).setNegativeButton(R.string.no, null).show();
                } else {
                    if (((book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_UNSTARTED) ||
                            (book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_FAILED)) || (book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_CANCELED) || (book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_UNKNOWN)) {
                        // With an inactive download and a network connection, a completed or
                        // synced book opens directly through openBookWhenOnline. Any other book
                        // first needs the user to confirm the download in a dialog.
                        boolean isDownloading = downloadManager.isDownloading(book.getId());

                        if ((!(isDownloading)) && (NetworkUtils.isOnline(getActivity()))) {
                            LocalBook localBook = (LocalBook) book;
                            if ((localBook.isCompleted()) || (localBook.isSynced()))
                                      bookCollection.openBookWhenOnline(book, context);
                            else{
                                AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.shelf_dialog_confirm_book_download_title).setMessage(R.string.shelf_dialog_confirm_book_download_message).setPositiveButton(R.string.shelf_book_menu_download_action, new ProgressResetListener(this, book, holder)).setNegativeButton(R.string.cancel, null).show();
                            }
                            return;
                        }
                    }
                    // Reached when offline, when the manager is already downloading the book, or
                    // for a status outside the four listed. Only the offline case gives feedback;
                    // the others do nothing.
                    if (!(NetworkUtils.isOnline(getActivity()))) {
                        Toast.makeText(getActivity(), R.string.shelf_error_start_download_no_network, Toast.LENGTH_LONG).show();
                    }
                }

            } else if (view.getId() == holder.moreButton.getId()) {
                View popupView = View.inflate(context, R.layout.shelf_popup_layout, null);
                Button rightCheckButton = (Button) popupView.findViewById(R.id.contextual_check_right_button);
                Button deleteButton = (Button) popupView.findViewById(R.id.contextual_delete_button);
                Button cancelButton = (Button) popupView.findViewById(R.id.contextual_cancel_button);

                Button updateButton = (Button) popupView.findViewById(R.id.contextual_update_button);

                boolean displayChangeLimitationButton = ((LocalBook) book).isSynced();

                if (book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL) {
                    if (!(((LocalBook) book).isPinned())) {
                        rightCheckButton.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        updateButton.setVisibility(View.GONE);


                    } else {
                        rightCheckButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        if (book.isUpdateAvailable()) {
                            updateButton.setVisibility(View.VISIBLE);

                        } else {
                            updateButton.setVisibility(View.GONE);
                        }
                    }

                    if (displayChangeLimitationButton) {
                        rightCheckButton.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        updateButton.setVisibility(View.GONE);
                    }

                } else if ((book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_RUNNING) || (book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_PENDING)) {
                    rightCheckButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                    updateButton.setVisibility(View.GONE);
                } else {
                    if (displayChangeLimitationButton) {
                        rightCheckButton.setVisibility(View.VISIBLE);
                    } else {
                        if (((LocalBook) book).isCompleted()) {
                            rightCheckButton.setVisibility(View.VISIBLE);
                        } else {
                            rightCheckButton.setVisibility(View.GONE);
                        }
                    }
                    deleteButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    updateButton.setVisibility(View.GONE);
                }

                // Listeners are attached right after show; clicks are dispatched later on the UI
                // thread, so none are missed. Each listener gets this adapter, the book and the
                // popup.
                AnchoredPopup popup = new AnchoredPopup(popupView, view);
                popup.show();

                rightCheckButton.setOnClickListener(new BookActionClickListener(this, book, popup));
                deleteButton.setOnClickListener(new DeleteBookClickListener(this, book, popup));
                cancelButton.setOnClickListener(new CancelDownloadClickListener(this, book, popup));
                updateButton.setOnClickListener(new OpenBookClickListener(this, book, popup));
            }
        }

        /**
         * The layout is chosen from gridMode when the holder is created, so a recycled holder
         * keeps the layout it was inflated with.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (gridMode)
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shelf_grid_item, parent, false);
            else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shelf_list_item, parent, false);
            }
            BookViewHolder bookViewHolder = new BookViewHolder(view);
            bookViewHolder.itemRoot.setOnClickListener(this);
            bookViewHolder.cover.setOnClickListener(this);
            bookViewHolder.downloadButton.setOnClickListener(this);
            bookViewHolder.openButton.setOnClickListener(this);
            bookViewHolder.moreButton.setOnClickListener(this);

            bookViewHolder.itemRoot.setTag(bookViewHolder);
            bookViewHolder.cover.setTag(bookViewHolder);
            bookViewHolder.downloadButton.setTag(bookViewHolder);
            bookViewHolder.openButton.setTag(bookViewHolder);
            bookViewHolder.moreButton.setTag(bookViewHolder);


            return bookViewHolder;
        }


        /**
         * Caches the child views of one book row so binding and clicks do not repeat findViewById.
         */
        final class BookViewHolder extends RecyclerView.ViewHolder {

            View itemRoot;
            ImageView cover;
            ProgressBar progressBar;
            ImageButton moreButton;
            Button downloadButton;
            Button openButton;
            View warningView;
            TextView warningText;
            TextView titleText;
            LinearLayout metadataContainer;


            public BookViewHolder(View itemView) {
                super(itemView);

                itemRoot = itemView;

                cover = ((ImageView) itemView.findViewById(R.id.shelf_item_cover));
                progressBar = ((ProgressBar) itemView.findViewById(R.id.shelf_item_progress_bar));
                moreButton = ((ImageButton) itemView.findViewById(R.id.shelf_item_more_btn));
                downloadButton = ((Button) itemView.findViewById(R.id.shelf_item_download));
                openButton = ((Button) itemView.findViewById(R.id.shelf_item_open));
                warningView = itemView.findViewById(R.id.book_warning_message);
                warningText = ((TextView) itemView.findViewById(R.id.book_warning_message_textview));

                titleText = ((TextView) itemView.findViewById(R.id.shelf_item_title_tv));
                metadataContainer = ((LinearLayout) itemView.findViewById(R.id.shelf_item_metadata_container));

            }
        }
    }

    /**
     * Row 0 is a message row (view type 1), and row i from 1 up shows shelf i - 1 (view type 2).
     * For example, with 3 shelves getItemCount is 4 and row 2 shows shelf 1.
     */
    class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String TAG = CollectionAdapter.class.getSimpleName();

        private Context context;

        /**
         * One decoration is shared by every shelf list; onBindViewHolder removes it before adding
         * it, so a rebound list never holds it twice.
         */
        private DividerItemDecoration dividerDecoration = new DividerItemDecoration(getResources().getDrawable(R.drawable.divider));

        public CollectionAdapter(Context context) {
            this.context = context;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            if (viewType == 1) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shelf_no_private_book_message, parent, false);
                return new EmptyViewHolder(v);

            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shelf_collection, parent, false);
                CollectionViewHolder bookViewHolder = new CollectionViewHolder(v);
                bookViewHolder.bookList.setHasFixedSize(false);
                bookViewHolder.bookList.setHorizontalScrollBarEnabled(true);
                LinearLayoutManager listLayoutManager = new CustomLinearLayoutManager(context);
                listLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                bookViewHolder.bookList.setLayoutManager(listLayoutManager);
                return bookViewHolder;
            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (getItemViewType(i) == 1) {

                EmptyViewHolder holder = (EmptyViewHolder) viewHolder;
                // The message shows only when the user is logged out, there is no manager or the
                // store has no books, and no refresh is running. The -1 and -2 arguments are
                // MATCH_PARENT and WRAP_CONTENT; the hidden case uses a size of 0 by 0 so the row
                // takes no space.
                if (!(ServiceLocator.getAuthManager().isLoggedIn()) && ((bookCollection == null) || !(bookCollection.getStore().hasBooks())) && !(swipeRefresh.isRefreshing())) {
                    holder.itemView.setVisibility(View.VISIBLE);
                    holder.messageText.setVisibility(View.VISIBLE);
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                } else {
                    holder.itemView.setVisibility(View.GONE);
                    holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                }
            } else {
                CollectionViewHolder collectionViewHolder = (CollectionViewHolder) viewHolder;
                // The i - 1 offset skips the message row at position 0.
                Shelf collection = bookCollection.getStore().getShelf(i - 1);
                collectionViewHolder.headerText.setText(collection.getDescription());
                collectionViewHolder.countText.setText(String.valueOf(collection.getBooks().size()));


                // Book adapters are cached by shelf name, so a shelf keeps the same adapter across
                // rebinds and mode switches.
                if (!(collectionAdapters.containsKey(collection.getName()))) {
                    collectionAdapters.put(collection.getName(), new BookAdapter(getActivity(), collection));
                }
                if (gridMode) {
                    collectionViewHolder.bookList.setHorizontalScrollBarEnabled(true);
                    collectionViewHolder.bookList.setVerticalScrollBarEnabled(false);
                    collectionViewHolder.bookList.removeItemDecoration(dividerDecoration);
                    LinearLayoutManager listLayoutManager = new CustomLinearLayoutManager(context);
                    listLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    collectionViewHolder.bookList.setLayoutManager(listLayoutManager);
                    collectionViewHolder.bookList.requestLayout();
                } else {
                    // In list mode the minimum height is (itemHeight + 4) times the book count,
                    // with itemHeight equal to 20 scaled by density plus cover_height. For
                    // example, density 2 and a cover height of 150 px give 190, and 3 books give
                    // 194 × 3 = 582 px.
                    int itemHeight = (int) (20 * getResources().getDisplayMetrics().density + getResources().getDimension(R.dimen.cover_height));

                    collectionViewHolder.bookList.setVerticalScrollBarEnabled(false);
                    collectionViewHolder.bookList.setHorizontalScrollBarEnabled(true);
                    collectionViewHolder.bookList.setMinimumHeight((itemHeight + 4) * collection.getBooks().size());
                    collectionViewHolder.bookList.removeItemDecoration(dividerDecoration);
                    collectionViewHolder.bookList.addItemDecoration(dividerDecoration);
                    LinearLayoutManager listLayoutManager = new LinearLayoutManager(context);
                    listLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    collectionViewHolder.bookList.setLayoutManager(listLayoutManager);
                    collectionViewHolder.bookList.requestLayout();

                }

                // The cached adapter is reattached on each bind and told to redraw all its rows,
                // so it shows the shelf's current books.
                BookAdapter bookAdapter = collectionAdapters.get(collection.getName());
                collectionViewHolder.bookList.setAdapter(bookAdapter);
                bookAdapter.notifyDataSetChanged();


                    // An empty shelf collapses to a GONE row of 0 by 0. A non-empty shelf gets its
                    // full-width, wrap-content row back and shows its header, count and list, with
                    // the empty text hidden.
                    if (bookAdapter.getItemCount() == 0) {
                        collectionViewHolder.itemView.setVisibility(View.GONE);
                        collectionViewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                    } else {
                        collectionViewHolder.itemView.setVisibility(View.VISIBLE);
                        collectionViewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                        collectionViewHolder.emptyText.setVisibility(View.GONE);
                        collectionViewHolder.bookList.setVisibility(View.VISIBLE);
                        collectionViewHolder.headerText.setVisibility(View.VISIBLE);
                        collectionViewHolder.countText.setVisibility(View.VISIBLE);
                    }

                }


        }


        @Override
        public int getItemCount() {
            // The + 1 is the message row at position 0; the store must be set before the list
            // first asks for this count.
            return bookCollection.getStore().getShelves().size()+1;
        }

        @Override
        public int getItemViewType(int position) {

            if(position == 0)

            return 1;
            else
                return 2;
        }


        /**
         * Holds one shelf row: a header, the book count, the nested book list and an empty-state
         * text.
         */
        final class CollectionViewHolder extends RecyclerView.ViewHolder {

            private final TextView headerText;
            private final TextView countText;
            private final RecyclerView bookList;
            private final TextView emptyText;


            public CollectionViewHolder(View view) {
                super(view);
                headerText = (TextView) view.findViewById(R.id.collection_header_tv);
                countText = (TextView) view.findViewById(R.id.collection_header_count_tv);
                bookList = (RecyclerView) view.findViewById(R.id.collection_book_listview);
                emptyText = (TextView) view.findViewById(R.id.empty_collection_tv);
            }
        }
        /**
         * Holds the position-0 message row; messageText is made visible together with the row in
         * onBindViewHolder.
         */
        final class EmptyViewHolder extends RecyclerView.ViewHolder {

            private final TextView messageText;

            public EmptyViewHolder(View view) {
                super(view);
                messageText = (TextView) view.findViewById(R.id.shelf_no_private_book_textview);

            }
        }
    }


}
