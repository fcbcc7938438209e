/*
 * Hosts the book reader. onCreate looks up the book, builds a ReaderManager with its search index,
 * annotations and slideshow store, and publishes it through ServiceLocator. It then loads the
 * content behind a progress dialog that the user cannot cancel. Pages show in an
 * EpubReaderFragment, and articles open as ArticleFragments stacked above it. The article stack,
 * the overlay flag and the runtime audio player toolbar together decide what back, up, page turns
 * and the options menu do. Resource requests are sent by type to a PDF, article, audio stream,
 * website, external file or generic resource view. Index download broadcasts are received only
 * between onResume and onPause.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.analytics.Analytics;
import fr.pelnodex.pubreader.business.SearchIndex;
import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.AnnotationSet;
import fr.pelnodex.pubreader.business.content.ReaderManager;
import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.SearchHit;
import fr.pelnodex.pubreader.reader.LocalServer;
import fr.pelnodex.pubreader.reader.OpenPageRequest;
import fr.pelnodex.pubreader.presentation.navigation.Navigator;
import fr.pelnodex.pubreader.presentation.view.adapter.SearchResultAdapter;
import fr.pelnodex.pubreader.presentation.view.adapter.SearchSuggestionAdapter;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.MultiTracksAudioPlayerView;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.PlaylistPlayer;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.Track;
import fr.pelnodex.pubreader.presentation.view.component.search.SearchView;
import fr.pelnodex.pubreader.presentation.view.fragment.NavigableFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.AnnotationListFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.ArticleFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.ReaderDrawerFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.EpubReaderFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.AddSlideshowSlideFragment;
import fr.pelnodex.pubreader.presentation.view.task.AudioPreparationTask;
import fr.pelnodex.pubreader.presentation.view.task.AudioStreamTask;
import fr.pelnodex.pubreader.storage.PathUtils;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.readium.sdk.android.SpineItem;

/**
 * Main class for the reader <br/>
 * This activity contains a {@link EpubReaderFragment} and may contain
 * {@link fr.pelnodex.pubreader.presentation.view.fragment.reader.ArticleFragment}
 * <br/>
 * <p/>
 * It reads the following intent data : <br/>
 * - extra book id : identifier of the book to open <br/>
 * - extra user id : user owning the book, if any <br/>
 * - extra android.intent.extra.TITLE : title of the book <br/>
 */
public class ReaderActivity extends BaseActivity implements
        AudioPreparationTask.AudioPreparationListener,
        AudioStreamTask.AudioStreamListener, AnnotationListFragment.AnnotationListener, ReaderDrawerFragment.ReaderDrawerCallbacks,
        EpubReaderFragment.ReaderListener, ArticleFragment.ArticleFragmentListener,
        NavigableFragment.NavigationListener {

    final static String TAG = ReaderActivity.class.getSimpleName();

    /**
     * Action bar custom view inflated in onCreate and installed in onPrepareOptionsMenu. It holds
     * the summary, previous page and synchro buttons, and the title TextView read when a slide is
     * added from an article.
     */
    View customView;

    /**
     * Set by showOverlay and cleared by hideOverlay. While true, back closes the overlay instead
     * of an article or the activity, and onPrepareOptionsMenu hides the summary button and the
     * personal space and slideshow items.
     */
    boolean overlayVisible = false;

    /**
     * Null until showAudioPlayer first runs; each call replaces it with a new container.
     * isAudioPlayerShown tests it for being attached to the window, not just for being non-null.
     */
    FrameLayout audioPlayerContainer;

    View audioPlayerToolbar;
    /**
     * Both are assigned in showAudioPlayer before the AudioPreparationTask starts, so the
     * preparation callbacks can use them.
     */
    MultiTracksAudioPlayerView audioPlayerView;
    PlaylistPlayer playlistPlayer;

    /**
     * Assigned only in onPrepareOptionsMenu when the search index is ready; closeSearch
     * dereferences it and so needs that to have happened.
     */
    SearchView searchView;

    /**
     * The query, hit list and total are read back in onPrepareOptionsMenu to restore the search
     * popup each time the menu is rebuilt.
     */
    String searchQuery;

    int searchTotal;

    List<SearchHit> searchResults;

    /**
     * The click-catching view added by showOverlay, or null when no overlay is attached;
     * hideOverlay and clearOverlayView reset it.
     */
    View overlayView;

    View clearHighlightView;

    final SearchHighlighter searchHighlighter = new SearchHighlighter(this);

    private SharedPreferences preferences;

    /**
     * One adapter for the activity's lifetime, handed to each SearchView that onPrepareOptionsMenu
     * sets up.
     */
    private SearchResultAdapter searchResultAdapter;

    DrawerLayout drawerLayout;

    ReaderDrawerFragment drawerFragment;

    EpubReaderFragment readerFragment;

    /**
     * The top element is the article on screen; empty means the reader fragment is in front.
     * openArticleFragment pushes, onBackPressed pops one, and onPageSelected removes them all.
     * Each entry matches one fragment back stack entry.
     */
    private Stack<ArticleFragment> articleStack = new Stack<>();

    /**
     * Registered in onResume and unregistered in onPause, so each register has one matching
     * unregister. Unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private BroadcastReceiver indexDownloadReceiver = new IndexDownloadReceiver(this);

    private int pageIndex = 0;

    /** The manager this reader made; a reader opened after it publishes its own. */
    private ReaderManager readerManager;

    /**
     * These three buttons live in customView. onPrepareOptionsMenu shows, hides or enables them
     * depending on the article stack, the overlay and the reader position.
     */
    private Button summaryButton;
    private ImageButton previousPageButton;
    private ImageButton synchroButton;

    /**
     * Ignores the view argument, clears the activity's overlay reference and always returns null.
     */
    static View clearOverlayView(ReaderActivity activity, View view) {
        activity.overlayView = null;
        return null;
    }

    static void promptMissingReader(ReaderActivity activity, File file) {
        activity.showMissingReaderDialog(file);
    }

    /**
     * Create Intent for this Activity
     *
     * @param context calling context
     * @param bookId  book ID
     * @param epub    epub path
     * @return Intent for an instance of this activity
     */
    public static Intent createIntent(Context context, String bookId, String userId, String epub, String idref, String cfi, String folio) {
        // onCreate reads the book and user ids back under the same key strings, so the keys
        // written here and read there must stay identical.
        Intent intent = new Intent(context, ReaderActivity.class);
        intent.putExtra("com.samirediteur.isamir.reader.EXTRA_BOOK_ID", bookId);
        intent.putExtra("com.samirediteur.isamir.reader.EXTRA_USER_ID", userId);
        intent.putExtra("com.samirediteur.isamir.reader.EXTRA_EPUB_PATH", epub);
        intent.putExtra("com.samirediteur.isamir.reader.EXTRA_IDREF", idref);
        intent.putExtra("com.samirediteur.isamir.reader.EXTRA_CFI", cfi);
        intent.putExtra("com.samirediteur.isamir.reader.EXTRA_FOLIO", folio);
        return intent;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // The reader fragment is relaid out before the superclass handles the change, and only
        // when the fragment reports it needs it.
        if (readerFragment != null && readerFragment.needsRelayout()) {
            readerFragment.relayout();
        }

        super.onConfigurationChanged(config);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    protected void onCreate(Bundle resources) {
        super.onCreate(resources);

        // The keep screen on preference defaults to false; the window flag is added once here and
        // not revisited when the preference changes later.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences.getBoolean("keep_screen_on", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // A non-empty user id selects the user's copy of the book; a null or empty one falls back
        // to the shared book repository at the lookup below.
        String userId = getIntent().getStringExtra("com.samirediteur.isamir.reader.EXTRA_USER_ID");
        String bookId = getIntent().getStringExtra("com.samirediteur.isamir.reader.EXTRA_BOOK_ID");

        setContentView(R.layout.reader_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.reader_toolbar);
        setSupportActionBar(toolbar);
        // Inflated with a null parent, so it has no layout parent until the action bar adopts it
        // in onPrepareOptionsMenu.
        customView = getLayoutInflater().inflate(R.layout.abc_summary, null);
        summaryButton = (Button) customView.findViewById(R.id.action_bar_summary_btn);
        summaryButton.setOnClickListener(new DrawerToggleListener(this));
        previousPageButton = (ImageButton) customView.findViewById(R.id.action_open_previous_page);
        previousPageButton.setOnClickListener(new ReaderFragmentClickListener(this));
        synchroButton = (ImageButton) customView.findViewById(R.id.ab_synchro_btn);
        boolean isPartnerFlavor = TextUtils.equals("acme", "partner") || TextUtils.equals("acme", "partnerete");
        if (!isPartnerFlavor) {
            synchroButton.setOnClickListener(new ActionClickListener(this));
        }
        else {
            synchroButton.setVisibility(View.GONE);
        }
        // A transparent icon and logo and an empty title leave room for the custom view that
        // carries the summary button and the title.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setLogo(android.R.color.transparent);
            actionBar.setTitle("");
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        }

        if (getIntent().hasExtra(Intent.EXTRA_TITLE)) {
            setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        }

        searchResultAdapter = new SearchResultAdapter(this);

        // The lookup must yield a book: the search index, the manager and the progress dialog
        // title below all use it.
        Book book;
        if (!TextUtils.isEmpty(userId)) {
            book = ServiceLocator.getUserBookRepository().findBook(bookId, userId);
        } else {
            book = ServiceLocator.getBookRepository().getBook(bookId);
        }

        // Kept in a field as well, because onStop, onDestroy and onOpenExternalResource go through
        // this instance, not through ServiceLocator.
        ReaderManager listener = new ReaderManager(this);
        readerManager = listener;

        // The manager is fully configured (book, search index, annotations, slideshow store)
        // before it is published through ServiceLocator. Later calls read it back from there, not
        // from this local variable.
        listener.setBook(book);

        listener.setSearchIndex(SearchIndex.create(this, book));
        listener.setAnnotationSet(new AnnotationSet(userId, bookId));
        listener.setSlideshowStore(new SlideshowStore(userId, bookId));

        ServiceLocator.setReaderManager(listener);


        // The dialog is indeterminate (true) and cannot be cancelled (false). It is handed to
        // BookLoadCallback, because nothing else here dismisses it.
        final ProgressDialog progressDialog = ProgressDialog
                .show(this, book.getTitle(), getString(R.string.shelf_message_book_open_in_progress),
                        true, false);

        BookLoadCallback listener1 = new BookLoadCallback(this, progressDialog);
        // The load starts only after the manager is published, through the same ServiceLocator
        // instance, and reports to this listener.
        ServiceLocator.getReaderManager().loadContent(listener1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The filter lists the six index download broadcasts: started, canceled, failure,
        // progress, pending and success.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samirediteur.isamir.action.BROADCAST_INDEX_DOWNLOAD_STARTED");
        intentFilter.addAction("com.samirediteur.isamir.action.BROADCAST_INDEX_DOWNLOAD_CANCELED");
        intentFilter.addAction("com.samirediteur.isamir.action.BROADCAST_INDEX_DOWNLOAD_FAILURE");
        intentFilter.addAction("com.samirediteur.isamir.action.BROADCAST_INDEX_DOWNLOAD_PROGRESS");
        intentFilter.addAction("com.samirediteur.isamir.action.BROADCAST_INDEX_DOWNLOAD_PENDING");
        intentFilter.addAction("com.samirediteur.isamir.action.BROADCAST_INDEX_DOWNLOAD_SUCCESS");

        registerReceiver(indexDownloadReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(indexDownloadReceiver);
    }

    @Override
    protected void onStop() {
        // The cache subdirectory is keyed by the ISBN of the book this reader loaded in onCreate.
        StorageUtils.clearCacheSubdir(this, readerManager.getBook().getIsbn());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The local server is stopped only when the activity is destroyed. Audio URLs built from
        // LocalServer.PORT stay valid across onStop and onStart. Only this reader's server goes.
        readerManager.stopServer();

        super.onDestroy();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overriding setTitle sends every title change, including the one from EXTRA_TITLE in
        // onCreate, through updateTitle as well.
        super.setTitle(title);

        updateTitle(title);
    }

    /**
     * Updates the action bar title on the UI thread
     *
     * @param title title
     */
    private void updateTitle(CharSequence title) {
        // runOnUiThread runs the runnable at once when already on the UI thread and queues it
        // otherwise, so this can be called from background callbacks.
        runOnUiThread(new SetTitleRunnable(this, title));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false before the manager is ready shows no menu. The menu is built only once
        // the content has loaded and the menu is created again.
        if (!ServiceLocator.getReaderManager().isReady()) {
            return false;
        }

        // Clearing first keeps repeated inflations from stacking duplicate items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_reader_activity, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        //Custom views
        getSupportActionBar().setCustomView(customView);
        // The custom view and display options are reapplied on every prepare, so the summary
        // button stays in the action bar after each invalidation.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // The shelf icon appears exactly when back would leave the activity: no article open and
        // no overlay. Otherwise back closes the overlay or the top article, as onBackPressed does,
        // and the book icon is shown.
        if(articleStack.isEmpty() && !overlayVisible){
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.bar_back_shelf);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.bar_back_book);
        }
        ServiceLocator.getReaderManager().openEmbeddedResources();

        if (!overlayVisible) {
            ServiceLocator.getReaderManager().openEmbeddedResources();

            menu.findItem(R.id.action_show_personal_space).setVisible(true);
            menu.findItem(R.id.action_add_to_slideshow).setVisible(true);
            menu.findItem(R.id.action_show_annotation_list).setVisible(false);

        } else {
            menu.findItem(R.id.action_add_to_slideshow).setVisible(false);
            menu.findItem(R.id.action_show_personal_space).setVisible(false);
        }

        if (!overlayVisible) {
            summaryButton.setVisibility(View.VISIBLE);
        } else {
            summaryButton.setVisibility(View.GONE);
        }

        MenuItem item = menu.findItem(R.id.action_search);
        // Search appears only once the book's search index reports ready. Until then the item is
        // hidden and searchView keeps whatever earlier value it had.
        if (ServiceLocator.getReaderManager().getSearchIndex().isReady()) {
            item.setVisible(true);
            searchView = (SearchView) item.getActionView();
            searchView.setLayoutParams(new ActionBar.LayoutParams(5));
            searchView.setIconified(!overlayVisible);
            searchView.setSearchResultAdapter(searchResultAdapter);
            searchView
                    .setAutoCompleteAdapter((new SearchSuggestionAdapter(ReaderActivity.this)));
            searchView.setFocusableInTouchMode(true);
            searchView.setOnCloseListener(new SearchSubmitListener(this, menu, item));
            searchView
                    .setOnSearchClickListener(new SearchCloseListener(this, menu, item));
            searchView.setOnQueryTextListener(new SearchQueryListener(this));

            searchView.setOnLoadMoreResultListener(new SearchLoadMoreListener(this));

            searchView.setOnResultClickedListener(new SearchResultClickListener(this));

            // This restores the last query and its results after the menu is rebuilt. It needs a
            // non-empty query and a non-null hit list; either one missing skips the restore.
            if (!TextUtils.isEmpty(searchQuery) && searchResults != null) {
                searchView.setQuery(searchQuery, false);
                searchView.setResultList(searchQuery, searchResults, searchTotal);
                searchView.showResultPopup();
            }
        } else {
            item.setVisible(false);
        }

        // Unlocking here undoes the LOCK_MODE_LOCKED_CLOSED set by showAudioPlayer when the menu
        // is next prepared.
        if (readerFragment != null) {
            summaryButton.setEnabled(true);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            if (articleStack.isEmpty() && !overlayVisible) {
                readerFragment.setMenuVisibility(true);
                previousPageButton.setVisibility(View.VISIBLE);

                // The show/hide widget item is shown only when the publication package asks for it
                // and the inflated menu has the item. It is null-checked because the menu may lack
                // it.
                if (ServiceLocator.getReaderManager().getPublication().getPackage().getPelnodexShowHideWidgetSrc()
                        && menu.findItem(R.id.action_show_hide_widget_src) != null) {
                    menu.findItem(R.id.action_show_hide_widget_src).setVisible(true);
                }

                summaryButton.setVisibility(View.VISIBLE);
                synchroButton.setVisibility(View.VISIBLE);

                ServiceLocator.getReaderManager().openEmbeddedResources();

                if (!overlayVisible) {
                    ServiceLocator.getReaderManager().openEmbeddedResources();

                    menu.findItem(R.id.action_show_personal_space).setVisible(true);
                    menu.findItem(R.id.action_add_to_slideshow).setVisible(true);
                    menu.findItem(R.id.action_show_annotation_list).setVisible(false);
                } else {
                    menu.findItem(R.id.action_show_personal_space).setVisible(false);
                    menu.findItem(R.id.action_show_annotation_list).setVisible(false);
                }

                // The previous page button is enabled only when the controller and its position
                // tracker exist and the tracker has a current item, for example after at least one
                // page has been shown.
                if (readerFragment != null
                        && readerFragment.getController() != null
                        && readerFragment.getController().getPositionTracker() != null
                        && readerFragment.getController().getPositionTracker().hasCurrentItem()) {
                    previousPageButton.setEnabled(true);
                } else {
                    previousPageButton.setEnabled(false);
                }

            } else {
                // Article or overlay in front: the page controls and reader menu are hidden.
                // Search is hidden only for an article, so an overlay opened by search keeps its
                // search item.
                if (menu.findItem(R.id.action_show_hide_widget_src) != null) {
                    menu.findItem(R.id.action_show_hide_widget_src).setVisible(false);
                }

                menu.findItem(R.id.action_show_personal_space).setVisible(false);
                menu.findItem(R.id.action_show_annotation_list).setVisible(false);

                if (articleStack.size() > 0) {
                    menu.findItem(R.id.action_search).setVisible(false);
                }

                summaryButton.setVisibility(View.GONE);
                synchroButton.setVisibility(View.GONE);

                previousPageButton.setVisibility(View.GONE);

                readerFragment.setMenuVisibility(false);
            }
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 300 is the one used when PersonalSpaceActivity is started from the menu; 100
        // comes from onOpenPdf and is ignored on return, as is 200.
        switch (requestCode) {
            case 100:
                break;
            case 200:
                break;
            case 300:
                // Only a result carrying an annotation id moves the reader. The id is resolved
                // through AnnotationSet's static lookup, and the result code is not checked.
                if (data != null && data.hasExtra("extra_annotation_id")) {
                    String id = data.getStringExtra("extra_annotation_id");
                    readerFragment.onAnnotationSelected(AnnotationSet.getAnnotationById(id));
                }
                break;
        }
    }

    final void hideOverlay() {
        // The flag is cleared first so the menu rebuilt by the invalidation below sees the overlay
        // as gone.
        overlayVisible = false;
        if (overlayView != null) {
            // The overlay is removed from whatever parent holds it; showOverlay adds it to
            // reader_activity_container.
            ViewGroup decorView = (ViewGroup) overlayView.getParent();
            decorView.removeView(overlayView);
            overlayView = null;
        }

        if (readerFragment != null) {
            readerFragment.setMenuVisibility(true);
        }

        // Forces onPrepareOptionsMenu to run again, restoring the summary button, the shelf icon
        // and the page items.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Up is routed through onBackPressed, so it closes the audio player, the overlay or
            // the top article before it leaves the activity.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            case R.id.action_show_annotation_list:
            case R.id.action_show_personal_space:
                // Both items open the personal space with request 300, whose result
                // onActivityResult turns into an annotation selection.
                startActivityForResult(PersonalSpaceActivity.createIntent(this), 300);
                result = true;
                break;
            case R.id.action_add_to_slideshow:
                // The page URL comes from the top article if one is open, otherwise it is the idref
                // of the first page shown. With neither, no dialog opens, but the item still
                // counts as handled.
                String pageUrl = null;
                if(articleStack != null && !articleStack.isEmpty()){
                    pageUrl = articleStack.peek().getHref();
                } else if (readerFragment.getPagination() != null && readerFragment.getPagination().getEntries().size() > 0) {
                    pageUrl = readerFragment.getPagination().getEntries().get(0).getIdRef();
                }

                if (pageUrl != null) {

                    AddSlideshowSlideFragment slideShowFragment;
                    if (articleStack != null && !articleStack.isEmpty()) {
                        // An article slide takes its title from the action bar custom title and
                        // its idref and zoom mode from the top article, not from pageUrl.
                        String articleTitle = ((TextView) customView.findViewById(R.id.action_bar_custom_title)).getText().toString();
                        slideShowFragment = AddSlideshowSlideFragment
                                .newInstance(AddSlideshowSlideFragment
                                        .createArticleIntent(articleStack.peek().getCurrentIdRef(), articleTitle, articleStack.peek().isZoomMode())
                                );
                    } else {
                        slideShowFragment = AddSlideshowSlideFragment.newInstance(AddSlideshowSlideFragment.createPageIntent(pageUrl));
                    }
                    slideShowFragment
                            .show(getSupportFragmentManager(), AddSlideshowSlideFragment.class.getSimpleName());

                }
                result = true;
                break;
        }

        // Unhandled items fall through to the superclass; handled ones return true even when no
        // dialog was opened.
        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back unwinds one layer per press, in this order: audio player, overlay, top article,
        // then the activity itself.
        if (isAudioPlayerShown()) {
            cleanupReader();
        } else if (overlayVisible) {
            hideOverlay();
        } else {
            if (articleStack.isEmpty()) {
                // The close event is tracked only when the manager still has a book, just before
                // the activity finishes.
                if(ServiceLocator.getReaderManager().getBook() != null){
                    Analytics.trackBookClosed(ServiceLocator.getReaderManager().getBook().getId());
                }
                super.onBackPressed();
            } else {
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // Removing the popped fragment and popping one back stack entry undoes the add and
                // addToBackStack done by openArticleFragment.
                transaction.remove(articleStack.pop());
                manager.popBackStack();
                // Evaluated after the pop, so the reader becomes visible exactly when the last
                // article was removed.
                readerFragment.setUserVisibleHint(articleStack.isEmpty());
                transaction.commit();

                drawerLayout.closeDrawers();

                if (isAudioPlayerShown()) {
                    cleanupReader();
                }

                if (articleStack.isEmpty()) {
                    readerFragment.setUserVisibleHint(true);
                    // With no article left the title is refreshed for the book; otherwise the new
                    // top article's title is shown, since get(size - 1) is the stack top.
                    runOnUiThread(new RefreshTitleRunnable(this));
                } else {
                    readerFragment.setUserVisibleHint(false);
                    updateTitle(articleStack.get(articleStack.size() - 1).getTitle());
                }

            }
        }
    }

    @Override
    public final void onArticleRequested(String path, List<String> options, String articleType) {
        // The page and the articles name the article by its idref.
        OpenPageRequest request = OpenPageRequest.fromIdRef(path);
        requestArticle(request, options, articleType);
    }

    @Override
    public final void onResourceSelected(ResourceEntity resource) {
        Analytics.trackResourceOpened(resource.getType(), resource.getHref());

        // An empty href ignores the resource. A non-empty pdf wins over the type; the types are
        // then checked in order, and an unknown type falls through to onOpenResource.
        if (!resource.getHref().equals("")) {
            if (!resource.getPdf().equals("")) {
                onOpenPdf(resource.getPdf());
            } else if (TextUtils.equals(resource.getType(), "pelnodex-open-article")) {
                OpenPageRequest request = OpenPageRequest.fromHref(resource.getHref(), resource.getSourceHref());
                requestArticle(request, null, resource.getArticleType());
            } else if (TextUtils.equals(resource.getType(), "pelnodex-open-audio")) {
                AudioStreamTask task = new AudioStreamTask(this);
                task.execute(new String[]{"http://127.0.0.1:" + LocalServer.PORT + "/" + resource.getHref(), resource.getHref()});
            } else if (TextUtils.equals(resource.getType(), "pelnodex-open-url")) {
                Navigator.openWebsite(this, resource.getHref());
            } else if (TextUtils.equals(resource.getType(), "pelnodex-open-external")) {
                onOpenExternalResource(resource.getExternalResource());
            } else {
                onOpenResource(resource.getHref(), resource.getType());
            }
        }
    }

    @Override
    public final void onOpenPdf(String href) {
        // An open audio player is closed before leaving for the PDF viewer. Request 100 is ignored
        // in onActivityResult.
        if (isAudioPlayerShown()) {
            cleanupReader();
        }

        Intent intent = ReaderResourceActivity.createResourceIntent(this, href, "pelnodex-open-pdf");
        startActivityForResult(intent, 100);
    }

    @Override
    public final void onOpenResource(String href, String type) {
        if (isAudioPlayerShown()) {
            cleanupReader();
        }

        Intent intent = ReaderResourceActivity.createResourceIntent(this, href, type);
        startActivity(intent);
    }

    @Override
    public final void onOpenExternalResource(String resource) {
        // The resource is resolved against the package base path and normalized. Its cache file
        // name comes from PathUtils.lastSegment of that path, inside the external cache directory.
        String url = readerManager.getPublication().getPackage().getBasePath();
        String path = PathUtils.resolve(resource, url, false);
        String normalizedPath = PathUtils.normalize(path);
        File tempFile = new File(getExternalCacheDir() + "/" + PathUtils.lastSegment(normalizedPath, "/"));

        // A missing file is fetched by ExternalResourceDownloadTask. An existing one is opened
        // directly, so another resource whose path ends in the same segment reuses that cached
        // file.
        if (!tempFile.exists()) {
            ExternalResourceDownloadTask externalResourceDownloadTask = new ExternalResourceDownloadTask(this, normalizedPath, tempFile);
            externalResourceDownloadTask.execute();
        } else {
            try {
                startActivity(ReaderResourceActivity.createFileViewIntent(this, tempFile));
            } catch (ActivityNotFoundException e) {
                showMissingReaderDialog(tempFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onOpenAudio(String key, boolean autoplay, List<String> options, String title) {
        // Audio opening is posted to the UI thread because showing the player builds and attaches
        // views.
        runOnUiThread(new AudioOpenRunnable(this, key, autoplay, options, title));
    }

    @Override
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        return super.startSupportActionMode(callback);
    }

    /**
     * Tells the user that no application can open the file, offering the store when available
     *
     * @param file file that could not be opened
     */
    final void showMissingReaderDialog(final File file) {
        // With a store available, the dialog offers a button whose StoreListener receives the
        // file; otherwise it only has an OK button.
        if (Navigator.isMarketAvailable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.reader_application_missing);
            builder.setMessage(R.string.reader_application_install_app);

            builder.setPositiveButton(R.string.reader_application_look_on_play_store,
                    new StoreListener(this, file));

            builder.setNegativeButton(R.string.later, null);
            builder.create().show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.reader_application_missing);
            builder.setMessage(R.string.reader_application_install_app);
            builder.setNeutralButton(R.string.ok, null);
            builder.create().show();
        }
    }

    /**
     * Runs the reader cleanup on the UI thread
     */
    final void cleanupReader() {
        runOnUiThread(new ReaderCleanupRunnable(this));
    }

    final boolean isAudioPlayerShown() {
        // A container that exists but is no longer attached to the window counts as not shown.
        return audioPlayerContainer != null && audioPlayerContainer.isAttachedToWindow();
    }

    @Override
    public final void onCurrentSpineItemsChanged(List<SpineItem> items) {
        // items must contain at least one element. The first item's href drives the anchors
        // and the drawer selection.
        List<String> anchors = drawerFragment.getAnchors(items.get(0).getHref());
        // The anchors and content files reach the reader fragment before the drawer selection and
        // header are updated.
        List<String> contentFiles = drawerFragment.getContentFiles();

        readerFragment.setContentFiles(contentFiles);
        readerFragment.setAnchors(anchors);

        drawerFragment.setCurrentSelection(items.get(0).getHref(), false);
        drawerFragment.updateHeaderLabel(items);
    }

    @Override
    public final void onNearestSrcHrefFound(String srcHref) {
        // Unlike onCurrentSpineItemsChanged, which passes false, this selection passes true.
        drawerFragment.setCurrentSelection(srcHref, true);
    }

    @Override
    public final void onNearestAnchorFound(String value) {
        drawerFragment.applyFilter(value);
    }

    @Override
    public final void onPrevious() {
        // Page turns go to the top article when one is open, otherwise to the reader view's page
        // controller. The fragments fire previous on a right-to-left swipe, which brings in the
        // page on the right, as SlideshowActivity reads it too.
        if(articleStack.size() > 0){
            articleStack.peek().nextPage();
        } else {
            readerFragment.getController().getNavigation().nextPage();
        }
    }

    @Override
    public final void onNext() {
        // Mirrors onPrevious: next turns to the previous page of the top article or of the reader
        // controller.
        if(articleStack.size() > 0){
            articleStack.peek().previousPage();
        } else {
            readerFragment.getController().getNavigation().previousPage();
        }
    }

    @Override
    public final void onReaderReset() {
        // A reader reset also closes the audio player.
        cleanupReader();
    }

    private void requestArticle(OpenPageRequest request, List<String> options, String articleType) {
        // A null options list becomes an empty array, so openArticleFragment always gets a
        // non-null array.
        if (options != null) {
            openArticleFragment(request, options.toArray(new String[options.size()]), articleType);
        } else {
            openArticleFragment(request, new String[]{}, articleType);
        }
    }

    @Override
    public final void onAnnotationSelected(Annotation annotation) {
        readerFragment.onAnnotationSelected(annotation);
    }

    private void openArticleFragment(OpenPageRequest request, String[] options, String articleType) {
        try {
            new StringBuilder("openArticleFragment(").append(request.toJson().toString()).append(", ")
                    .append(Arrays.toString(options)).append(")");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArticleFragment fragment = ArticleFragment
                .newInstance(this, ArticleFragment.createIntent(this, request, options, articleType));

        // Pushed before the transaction so the stack already holds the new article when the
        // visibility hint is computed below.
        articleStack.push(fragment);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment);
        // A back stack entry per article keeps the fragment back stack aligned with articleStack;
        // onBackPressed and onPageSelected pop one entry per article removed.
        transaction.addToBackStack(null);

        transaction.commit();

        drawerLayout.closeDrawers();

        if (isAudioPlayerShown()) {
            cleanupReader();
        }

        // The stack was just pushed, so this always passes false and hides the reader fragment
        // behind the article.
        readerFragment.setUserVisibleHint(articleStack.isEmpty());
    }

    @Override
    public final void onAudioPreparationStarted() {
        // The player view stays disabled while the tracks are prepared, and is enabled again once
        // they are added and the playlist prepared.
        audioPlayerView.setEnabled(false);
    }

    @Override
    public final void onAudioPreparationFinished(List<Track> tracks) {
        // Tracks are added before prepare so the playlist has content to prepare; playlistPlayer
        // was reset in showAudioPlayer beforehand.
        playlistPlayer.addTracks(tracks);
        playlistPlayer.prepare();

        audioPlayerView.setEnabled(true);
    }

    @Override
    public final void onAudioRequested(String key, boolean autoplay, List<String> options,
            String title) {
        // Articles asking for audio take the same path as the reader, posting to the UI thread.
        onOpenAudio(key, autoplay, options, title);
    }

    @Override
    public final void onPageSelected(OpenPageRequest msg) {
        // Every open article is removed in one transaction with one back stack pop each; for
        // example, two open articles mean two removes, two pops and an empty stack.
        FragmentManager manager = getSupportFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();
        // iterate over a copy since fragments are removed from the stack in the loop
        for (Fragment fragment : new ArrayList<>(articleStack)) {
            transaction.remove(fragment);
            manager.popBackStack();
            articleStack.remove(fragment);
        }

        // The stack is empty after the loop, so the reader fragment becomes visible before it is
        // moved to the requested location.
        readerFragment.setUserVisibleHint(articleStack.isEmpty());

        transaction.commit();

        drawerLayout.closeDrawers();

        if (isAudioPlayerShown()) {
            cleanupReader();
        }

        if (readerFragment != null) {
            readerFragment.setLocation(msg);
        }
    }

    @Override
    public final void onPageRequested(OpenPageRequest request) {
        // Page requests close every open article and move the reader, exactly as onPageSelected
        // does.
        onPageSelected(request);
    }

    @Override
    public final void onResourceRequested(String href, String type) {
        // The remaining requests delegate to the matching open method, which also closes any open
        // audio player.
        onOpenResource(href, type);
    }

    @Override
    public final void onExternalResourceRequested(String href) {
        onOpenExternalResource(href);
    }

    @Override
    public final void onPdfRequested(String href) {
        onOpenPdf(href);
    }

    /**
     * Collapses the search view and removes the overlay it opened.
     */
    final void closeSearch() {
        // Iconifying collapses the search field before the overlay is removed and the menu
        // rebuilt.
        searchView.setIconified(true);
        hideOverlay();
    }

    final void onSearchClosed() {
        hideOverlay();
    }

    /**
     * Static so they can be called with an activity reference; both post their work to the UI
     * thread.
     */
    static void postUiUpdate(ReaderActivity activity) {
        activity.runOnUiThread(new SummaryFragmentLoader(activity));
    }

    static void openPageOnUiThread(ReaderActivity activity, OpenPageRequest request) {
        activity.runOnUiThread(new ReaderFragmentLoader(activity, request));
    }

    /**
     * Shows or hides every item of the menu except the given one
     */
    static void setOtherMenuItemsVisible(ReaderActivity activity, Menu menu, MenuItem item, boolean visible) {
        // Items are compared by identity, so only the exact MenuItem given keeps its visibility.
        // For example, with five items and the search item given, the other four change.
        for (int index = 0; index < menu.size(); index++) {
            MenuItem menuItem = menu.getItem(index);
            if (menuItem != item) {
                menuItem.setVisible(visible);
            }
        }
    }

    /**
     * Closes the drawer and covers the reader with a clickable view below the action bar
     */
    static void showOverlay(ReaderActivity activity) {
        // The flag is set before the drawer closes; the overlay view is created once and reused
        // until hideOverlay or clearOverlayView drops it.
        activity.overlayVisible = true;
        activity.drawerLayout.closeDrawer(GravityCompat.START);
        if (activity.overlayView == null) {
            activity.overlayView = new View(activity);
            activity.overlayView.setOnClickListener(new OverlayClickListener(activity));
            // The top margin of one action bar height leaves the action bar uncovered, so search
            // and up stay usable above the overlay.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, activity.getSupportActionBar().getHeight(), 0, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout) activity.findViewById(R.id.reader_activity_container)).addView(activity.overlayView, params);
        }
        if (activity.readerFragment != null) {
            // Hiding the reader fragment's menu items keeps them out of the action bar while the
            // overlay is up; hideOverlay restores them.
            activity.readerFragment.setMenuVisibility(false);
        }
    }

    /**
     * Adds the audio player toolbar on top of the window and prepares the tracks to play
     */
    static void showAudioPlayer(ReaderActivity activity, String key, boolean autoplay, List<String> options, String href) {
        // Each call builds a new container and player. The toolbar layout is inflated into the
        // container, and the player view is the action view of its menu item.
        activity.audioPlayerContainer = new FrameLayout(activity);
        activity.audioPlayerToolbar = View.inflate(activity, R.layout.multi_track_audio_player_toolbar, activity.audioPlayerContainer);
        Toolbar toolbar = (Toolbar) activity.audioPlayerToolbar.findViewById(R.id.multi_track_audio_toolbar);
        toolbar.inflateMenu(R.menu.action_mode_audio_player);
        activity.audioPlayerView = (MultiTracksAudioPlayerView) toolbar.getMenu().findItem(R.id.action_audio_player).getActionView();
        activity.audioPlayerView.setOnCloseListener(new AudioPlayerListener(activity));
        activity.audioPlayerView.setHref(href);
        activity.playlistPlayer = new PlaylistPlayer(activity);
        // The playlist is reset before the title and autoplay are set, and the view is bound to it
        // before preparation starts. options must be non-null for the toArray call.
        activity.playlistPlayer.reset();
        activity.playlistPlayer.setTitle(key);
        activity.playlistPlayer.setAutoPlay(autoplay);
        activity.audioPlayerView.setController(activity.playlistPlayer);
        // The activity is both context and listener, so onAudioPreparationStarted and
        // onAudioPreparationFinished receive the task's progress.
        new AudioPreparationTask(activity, activity)
                .execute(options.toArray(new String[options.size()]));
        Rect rect = new Rect();
        // The visible display frame's top is the height taken by the status bar. For example,
        // rect.top of 63 places the container 63 pixels down, just below it.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int top = rect.top;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = top;
        activity.audioPlayerContainer.setLayoutParams(params);
        ((ViewGroup) activity.getWindow().getDecorView().getRootView()).addView(activity.audioPlayerContainer);
        // The drawer is locked closed while the player is up; onPrepareOptionsMenu unlocks it when
        // the reader fragment exists.
        activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
