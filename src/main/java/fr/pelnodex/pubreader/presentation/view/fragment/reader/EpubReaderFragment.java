/*
 * Reader screen for one EPUB publication: it owns an EpubWebView, loads a ReaderBridge controller
 * into it, and turns the controller's callbacks into UI work through inner listener classes that
 * post runnables to the UI thread. The lifecycle sets the order: the factories store the book and
 * start location in the arguments, onAttach picks the host, onCreate builds the controller,
 * onCreateView loads the reader into the WebView, and onResume attaches the listeners that onPause
 * removes. The pagination field is replaced whenever the page reports its layout, and menus,
 * annotation callbacks, search display and drawing mode all read it. Changes to the manager's
 * annotation set are redrawn in the page.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.AnnotationSet;
import fr.pelnodex.pubreader.business.content.GraphicalAnnotationController;
import fr.pelnodex.pubreader.business.content.ReaderManager.ReaderBridge;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.LocalBook;
import fr.pelnodex.pubreader.domain.model.SearchHit;
import fr.pelnodex.pubreader.presentation.view.activity.ComparatorActivity;
import fr.pelnodex.pubreader.presentation.view.component.webview.EpubWebView;
import fr.pelnodex.pubreader.presentation.view.component.webview.VideoWebChromeClient;
import fr.pelnodex.pubreader.presentation.view.fragment.NavigableFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.AnnotationDialog;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.AnnotationDialogFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.BaseAnnotationDialog;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.HighlightAnnotationDialogFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.ResourceOptionsDialogFragment;
import fr.pelnodex.pubreader.reader.AnnotationData;
import fr.pelnodex.pubreader.reader.CfiLocation;
import fr.pelnodex.pubreader.reader.OpenPageRequest;
import fr.pelnodex.pubreader.reader.Pagination;
import fr.pelnodex.pubreader.reader.ReaderSettings;
import fr.pelnodex.pubreader.reader.TocEntry;
import fr.pelnodex.pubreader.reader.WidgetData;
import fr.pelnodex.pubreader.reader.script.callback.AnnotationControl;
import fr.pelnodex.pubreader.reader.script.callback.BookOpener;
import fr.pelnodex.pubreader.reader.script.callback.BookmarkControl;
import fr.pelnodex.pubreader.reader.script.callback.CopyTextControl;
import fr.pelnodex.pubreader.reader.script.callback.PdfCallbacks;
import fr.pelnodex.pubreader.reader.script.callback.ReaderNavigation;
import fr.pelnodex.pubreader.reader.script.callback.ResourceCallbacks;
import fr.pelnodex.pubreader.reader.script.callback.WidgetCallbacks;
import fr.pelnodex.pubreader.reader.script.callback.WidgetFormControl;
import fr.pelnodex.pubreader.storage.AccountPrefs;
import fr.pelnodex.pubreader.storage.IntentFactory;
import fr.pelnodex.pubreader.tracking.Tracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.SpineItem;

/**
 * The suppression covers deprecated platform calls used below, such as onAttach(Activity) and
 * android.preference.PreferenceManager, and the deprecated callbacks that ChapterLoader overrides.
 */
@SuppressWarnings("deprecation")
public class EpubReaderFragment extends NavigableFragment implements AnnotationSet.AnnotationListener, AnnotationHost,
    DrawingActionModeCallback.OnDrawingDestroyListener {

    /**
     * Host-side callbacks; PageLoader, ResourceOpener and PdfOpener forward page events to them.
     */
    public interface ReaderListener {
        void onNearestSrcHrefFound(String srcHref);

        void onNearestAnchorFound(String anchor);

        void onOpenResource(String url, String mediaType);

        void onOpenExternalResource(String url);

        void onOpenPdf(String url);

        void onReaderReset();

        void onOpenAudio(String audioSrc, boolean autoPlay, List<String> audioNavigation, String audioSmil);

        void onCurrentSpineItemsChanged(List<SpineItem> spineItems);

        void onArticleRequested(String idRef, List<String> navigation, String articleType);
    }

    /**
     * Bookmark listener: the page answers requestBookmarkData with a location, and this class
     * turns it into a BOOKMARK Annotation handed to AnnotationSelectRunnable on the UI thread. The
     * fragment field gives that runnable access to the outer instance.
     */
    final class AnnotationLoader implements BookmarkControl.BookmarkListener {
        final EpubReaderFragment fragment = EpubReaderFragment.this;

        @Override
        public void onBookmarkData(String location) {
            try {
                OpenPageRequest request = OpenPageRequest.fromJson(location);
                // The bookmark's page number comes from the first visible pagination entry. This
                // needs pagination to be set and to have at least one entry; only JSONException is
                // caught here.
                int spineIndex = pagination.spineIndexOf(request.idRef);
                Annotation annotation = new Annotation(ServiceLocator.getReaderManager().getBook().getId());
                annotation.setPageNumber(spineIndex);
                annotation.setIdRef(request.idRef);
                annotation.setCfi(request.cfi);
                annotation.setType(Annotation.AnnotationType.BOOKMARK);
                // Only the finished Annotation crosses to the UI thread, and getActivity() must
                // still return the activity when the callback arrives.
                getActivity().runOnUiThread(new AnnotationSelectRunnable(this, annotation));
            } catch (JSONException e) {
                e.printStackTrace();

                getString(R.string.reader_annotation_error_invalid_selection);
                // A malformed location ends in a short toast, and no bookmark is built.
                Toast.makeText(getActivity(), R.string.reader_annotation_error_invalid_selection,
                    Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Form listener: each save from a page widget creates or updates one WIDGET Annotation, which
     * AnnotationSaveRunnable receives on the UI thread.
     */
    final class AnnotationSaver implements WidgetFormControl.WidgetFormListener {
        final EpubReaderFragment fragment = EpubReaderFragment.this;

        @Override
        public void onSaveWidgetForm(String widgetJSON) {
            try {
                JSONObject jsonObject = new JSONObject(widgetJSON);
                // Absent keys do not throw, because optString and optInt return their defaults
                // (empty string, 0). Only text that is not a JSON object reaches the catch.
                WidgetData widgetData = new WidgetData( //
                    jsonObject.optString("identifier"), //
                    jsonObject.optString("idref"), //
                    jsonObject.optInt("spineItemIndex"), //
                    jsonObject.optString("widgetId"), //
                    jsonObject.optString("widgetType"), //
                    jsonObject.optString("widgetValue"));

                // The widget record is looked up in three steps, and the first hit wins. It is
                // tried by its own id, then by widget id within the current slide (slideshow) or
                // within the whole book. A new record is created only if all lookups fail, so
                // repeated saves of one widget update a single annotation instead of adding
                // duplicates.
                Annotation widget = ServiceLocator.getAnnotationRepository().findById(widgetData.getId());
                if (widget == null) {
                    if (slideshow) {
                        // The slideshow lookup also passes the widget's idRef and the slide id,
                        // while the book-wide lookup below passes only the book id, the owner and
                        // the widget id.
                        widget = ServiceLocator.getAnnotationRepository().findSlideshowWidgetAnnotation(
                            ServiceLocator.getReaderManager().getBook().getId(),
                            ServiceLocator.getReaderManager().getBook().getOwner(),
                            widgetData.getWidgetId(), widgetData.getIdRef(), getArguments().getString("slide_id"));
                    } else {
                        widget = ServiceLocator.getAnnotationRepository().findWidgetAnnotation(
                            ServiceLocator.getReaderManager().getBook().getId(),
                            ServiceLocator.getReaderManager().getBook().getOwner(),
                            widgetData.getWidgetId());
                    }
                }
                // Only a brand-new widget record gets its type, ids, origin and empty content.
                // Records that already exist keep theirs and receive only the new value and
                // timestamp.
                if (widget == null) {
                    widget = new Annotation(ServiceLocator.getReaderManager().getBook().getId());
                    widget.setType(Annotation.AnnotationType.WIDGET);
                    widget.setId(widgetData.getId());
                    widget.setIdRef(widgetData.getIdRef());
                    widget.setPageNumber(widgetData.getSpineItemIndex());
                    widget.setWidgetId(widgetData.getWidgetId());
                    widget.setWidgetType(Annotation.WidgetType.parse(widgetData.getWidgetType()));
                    widget.setContent("");

                    // In slideshow mode the slide id comes from the fragment arguments set by
                    // newSlideshowInstance.
                    if (slideshow) {
                        widget.setSlideId(getArguments().getString("slide_id"));
                        widget.setOrigin(Annotation.AnnotationOrigin.SLIDESHOW);
                    } else {
                        widget.setOrigin(Annotation.AnnotationOrigin.READER);
                    }

                }

                // The timestamp is refreshed in milliseconds on every save, for found and newly
                // created records alike.
                widget.setModifiedAt(new Date().getTime());
                widget.setWidgetValue(widgetData.getWidgetValue());
                // The repository object is modified here, but the save itself is posted to the UI
                // thread.
                getActivity().runOnUiThread(new AnnotationSaveRunnable(this, widget));
            } catch (JSONException ignored) {
                // Malformed widget data is ignored
            }
        }
    }

    /**
     * Forwards PDF requests to the host on the callback's own thread, with no parsing.
     */
    private final class PdfOpener implements PdfCallbacks.PdfListener {
        @Override
        public void onOpenPdf(String href) {
            host.onOpenPdf(href);
        }
    }

    /**
     * Copy listener: the page returns the selected text after requestCopyText. The text is put on
     * the clipboard as plain text labelled "text", then confirmed with a toast.
     */
    private final class ClipboardCopier implements CopyTextControl.CopyTextListener {
        @Override
        public void onCopyText(String text) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), R.string.reader_toast_saved_to_clipboard, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Navigation listener: it saves the last open page, replaces pagination when the page layout
     * changes, and posts nearest-href, nearest-anchor and article results to the UI thread. Posted
     * runnables such as ArticleActionModeFinishRunnable reach the fragment through the fragment
     * field.
     */
    final class PageLoader implements ReaderNavigation.ReaderListener {
        final EpubReaderFragment fragment = EpubReaderFragment.this;

        @Override
        public void onLastOpenPageBookmark(String location) {
            // The location is parsed and then serialized again before saving, so only the fields
            // OpenPageRequest keeps are stored. Only a LocalBook is saved, and other Book types
            // keep no position. A malformed location is logged and leaves the stored position
            // unchanged.
            try {
                OpenPageRequest request = OpenPageRequest.fromJson(location);
                Book book = ServiceLocator.getReaderManager().getBook();
                if (book instanceof LocalBook) {
                    LocalBook localBook = (LocalBook) book;
                    localBook.setLastOpenPageData(request.toJson().toString());
                    ServiceLocator.getUserBookRepository().saveUserBook(localBook);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onOpenPage(String location) {
        }

        @Override
        public void onPaginationChanged(String json) {
            // LoadingShowRunnable is queued before parsing and HideLoadingRunnable at the end, so
            // on the UI thread they run in that order even when parsing fails.
            getActivity().runOnUiThread(new LoadingShowRunnable(EpubReaderFragment.this));

            try {
                Pagination pagination = Pagination.parse(json);
                // The field is replaced before the page list is handed over and before the options
                // menu is invalidated. onCreateOptionsMenu reads pagination.isFixedLayout() to
                // decide which items exist.
                EpubReaderFragment.this.pagination = pagination;
                pageRenderer.setPageList(EpubReaderFragment.this.pagination);
                // The page answers with onLastOpenPageBookmark, which keeps the reading position.
                readerController.getNavigation().requestLastOpenPageBookmark();


                // The options menu is invalidated only while the fragment is attached to its
                // activity.
                if (isAdded()) {
                    getActivity().supportInvalidateOptionsMenu();
                }


                // The background loading thread starts only when the new pagination has at least
                // one entry.
                if (!pagination.getEntries().isEmpty()) {
                    // Each pagination change with entries starts a new thread running
                    // LoadingRunnable; nothing here stops threads started by earlier changes.
                    Thread loadingThread = new Thread(new LoadingRunnable(this));
                    loadingThread.start();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // These two posts and the host notification run whether or not the pagination JSON
            // parsed. A failed parse still gets the same follow-up as a successful one.
            getActivity().runOnUiThread(new HideLoadingRunnable(this));
            getActivity().runOnUiThread(new SpineItemsRunnable(this));

            // The host is notified on the callback's own thread, not posted to the UI thread.
            host.onReaderReset();
        }

        @Override
        public void onNearestAnchorFound(String str) {
            // The nearest anchor, which answers refreshNavigation's request, is handed to the UI
            // thread. The method below does the same for the nearest content file.
            getActivity().runOnUiThread(new NearestAnchorRunnable(this, str));
        }

        @Override
        public void onNearestSrcHrefFound(String srcHref) {
            getActivity().runOnUiThread(new NearestSrcHrefRunnable(this, srcHref));
        }

        @Override
        public void onOpenArticle(String idRefContainer) {
            // Any open action mode is finished first, even when the container string then turns
            // out to be empty.
            getActivity().runOnUiThread(new ArticleActionModeFinishRunnable(this));
            // An empty container string is ignored. If the JSON fails to parse, the article is
            // still opened with idRef left as "" and whatever navigation entries were read before
            // the failure.
            if (!TextUtils.isEmpty(idRefContainer)) {
                String idRef = "";
                List<String> navigation = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(idRefContainer);
                    idRef = jsonObject.optString("idref");
                    jsonObject.optString("media_type");
                    JSONArray array = jsonObject.optJSONArray("navigation");
                    String articleType = jsonObject.optString("article_type");
                    if (array != null) {
                        int len = array.length();
                        // For example, a navigation array ["ch1", 2] yields the strings "ch1" and
                        // "2", in array order.
                        for (int i = 0; i < len; i++) {
                            // Each navigation element is turned into a string whatever its JSON
                            // type.
                            navigation.add(array.get(i).toString());
                        }
                    }

                    // Tracking is reached only after every field was read, so a parse failure
                    // skips it.
                    Tracker.trackArticle(articleType, idRef);
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
                openArticleWithNavigation(idRef, navigation);
            }
        }
    }

    /**
     * Posts NavigationRunnable with the idRef and the navigation list to the UI thread;
     * onOpenArticle is its only caller.
     */
    private void openArticleWithNavigation(final String idRef, final List<String> navigation) {
        getActivity().runOnUiThread(new NavigationRunnable(this, idRef, navigation));
    }

    /**
     * Resource listener: resource, external link and audio requests go to the host on the
     * callback's own thread.
     */
    private final class ResourceOpener implements ResourceCallbacks.ResourceListener {
        @Override
        public void onOpenResource(String idref, String mediaType) {
            host.onOpenResource(idref, mediaType);
        }

        @Override
        public void onOpenExternalResource(String href) {
            host.onOpenExternalResource(href);
        }


        @Override
        public void onOpenAudio(String idRef, boolean autoplay, String navigationJson, String syncId) {
            try {
                // If the navigation JSON is malformed, the whole audio request is dropped and the
                // host is not called.
                JSONArray array = new JSONArray(navigationJson);
                List<String> navigation = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // For example, ["a.xhtml", "b.xhtml"] gives a two-item list in the same order,
                    // passed to the host with the autoplay flag and the sync id unchanged.
                    navigation.add(array.getString(i));
                }
                host.onOpenAudio(idRef, autoplay, navigation, syncId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reader state listener: initialization queues PageRefreshRunnable, the start of a content
     * load marks the fragment as loading, and the other events are ignored.
     */
    final class PageUpdater implements BookOpener.ReaderStateListener {
        final EpubReaderFragment fragment = EpubReaderFragment.this;

        @Override
        public void onReaderInitialized() {
            // Only a runnable is queued; no fragment state changes here.
            getActivity().runOnUiThread(new PageRefreshRunnable(this));
        }

        @Override
        public void onSettingsApplied() {
        }

        @Override
        public void onContentLoadStart() {
            // isLoading is set on the callback's thread and stays true until resetLoadingState
            // clears it.
            isLoading = true;
            getActivity().runOnUiThread(new LoadingShowRunnable(EpubReaderFragment.this));

        }

        @Override
        public void onContentLoaded() {
        }

        @Override
        public void onPageLoaded() {
        }
    }

    /**
     * Annotation listener: it turns annotation data and selection CFIs from the page into
     * Annotation objects for UI-thread runnables, and opens the dialog of a tapped annotation.
     */
    final class ChapterLoader implements AnnotationControl.AnnotationListener {
        final EpubReaderFragment fragment = EpubReaderFragment.this;

        @Override
        public void onNewAnnotationData(String json, String type) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // getString throws when paginationInfo, idref or content is missing, which ends in
                // the toast. The fields cfi, pageIndex, x, y and annotatedText fall back to
                // defaults.
                AnnotationData data = new AnnotationData(
                    Pagination.parse(jsonObject.getString("paginationInfo")), //
                    jsonObject.getString("idref"), //
                    jsonObject.optString("cfi"), //
                    jsonObject.optInt("pageIndex"), //
                    jsonObject.optInt("x"), //
                    jsonObject.optInt("y"), //
                    jsonObject.optString("annotatedText"), //
                    jsonObject.getString("content"));
                Annotation annotation = new Annotation(ServiceLocator.getReaderManager().getBook().getId());

                // The page number is the spine index derived as for bookmarks, from the pagination
                // info that came with the annotation data.
                int spineIndex = data.getPagination().spineIndexOf(data.getIdRef());
                annotation.setPageNumber(spineIndex);
                annotation.setIdRef(data.getIdRef());
                annotation.setCfi(data.getCfi());
                annotation.setX(data.getPosition().x);
                annotation.setY(data.getPosition().y);
                annotation.setContent(data.getContent());
                // AnnotationType.parse turns the callback's type string into the annotation type.
                annotation.setType(Annotation.AnnotationType.parse(type));
                annotation.setAnnotatedText("");
                getActivity().runOnUiThread(new AnnotationShowRunnable(this, annotation));
            } catch (JSONException e) {
                e.printStackTrace();

                getString(R.string.reader_annotation_error_invalid_selection);
                Toast.makeText(getActivity(), R.string.reader_annotation_error_invalid_selection, //
                    Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        public void onSelectionCfi(String cfiLocation) {
            try {
                CfiLocation cfi = CfiLocation.parse(cfiLocation);
                // The page number is derived the same way as for bookmarks. Pagination must
                // already be set and non-empty when a selection arrives.
                int spineIndex = pagination.spineIndexOf(cfi.idRef);
                Annotation annotation = new Annotation(ServiceLocator.getReaderManager().getBook().getId());
                annotation.setPageNumber(spineIndex);
                annotation.setIdRef(cfi.idRef);
                annotation.setCfi(cfi.cfi);
                // A plain selection carries only a chapter and a CFI, so its position starts at
                // 0,0 and its content is empty.
                annotation.setX(0);
                annotation.setY(0);
                annotation.setContent("");
                // AnnotationDisplayRunnable receives the annotation without a type, because this
                // method sets none.
                getActivity().runOnUiThread(new AnnotationDisplayRunnable(this, annotation));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        @Deprecated
        public void onSelectionHighlightCfi(String cfiLocation) {
            // Unlike onSelectionCfi, this path builds a complete HIGHLIGHT with a book key and an
            // id, then posts it to AnnotationOpenRunnable.
            try {
                CfiLocation cfi = CfiLocation.parse(cfiLocation);
                // The spine index is derived as in onSelectionCfi.
                int spineIndex = pagination.spineIndexOf(cfi.idRef);
                Annotation annotation = new Annotation(ServiceLocator.getReaderManager().getBook().getId());
                annotation.setPageNumber(spineIndex);
                annotation.setIdRef(cfi.idRef);
                annotation.setCfi(cfi.cfi);
                annotation.setX(0);
                annotation.setY(0);
                annotation.setContent("");
                // The book key is the account prefix followed by the ISBN of the container's
                // default package.
                annotation.setBookKey(AccountPrefs.getPrefix(getActivity()) +
                    ServiceLocator.getReaderManager().getPublication().getContainer().getDefaultPackage().getIsbn());

                annotation.setType(Annotation.AnnotationType.HIGHLIGHT);
                // A highlight without an id gets the current time in milliseconds as its id. Two
                // highlights created in the same millisecond would therefore share an id.
                if (TextUtils.isEmpty(annotation.getId())) {
                    annotation.setId(String.valueOf(System.currentTimeMillis()));
                }
                getActivity().runOnUiThread(new AnnotationOpenRunnable(this, annotation));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onOpenAnnotation(String annotationId) {
            // runOnUiThread runs the task at once when called on the UI thread but only queues it
            // from another thread. So ActivityFinishRunnable runs before or after the dialog setup
            // depending on the caller's thread. The id must exist in AnnotationSet, because
            // showAnnotationDialog dereferences the annotation.
            getActivity().runOnUiThread(new ActivityFinishRunnable(this));
            showAnnotationDialog(AnnotationSet.getAnnotationById(annotationId));
        }

        @Override
        public void onCloseAnnotation(String annotationId) {
        }

        @Override
        @Deprecated
        public void onEditAnnotation(String annotationId) {
        }

        @Override
        @Deprecated
        public void onDeleteAnnotation(String annotationId) {
        }
    }

    static final String TAG8 = "cx";

    /**
     * Created in onCreate and used by almost every method below, so none of them may run before
     * onCreate.
     */
    ReaderBridge readerController;
    /**
     * The factories set this directly, but that assignment is lost when the fragment is recreated,
     * and onCreate then rebuilds the value from the "start_location" argument.
     */
    private OpenPageRequest startLocation;
    ReaderListener host;

    GestureDetector gestureDetector;

    private SharedPreferences preferences;
    /**
     * Kept only when the menu is built for fixed layout, so it can be null when drawing mode
     * starts; that case is checked there.
     */
    private MenuItem graphicalMenuItem;


    // Contextual actions
    ActionMode actionMode;
    /**
     * Id of the annotation last opened through onAnnotationSelected.
     */
    String selectedAnnotationId;

    /**
     * Drawing-mode action callback, created in onCreateView with this fragment as its destroy
     * listener.
     */
    private DrawingActionModeCallback graphicalAnnotation;
    /**
     * This is true from entering drawing mode until onDrawingDestroyed, and isAnnotationModeActive
     * reports it.
     */
    boolean graphicalAnnotating;


    /**
     * Graphical listener and page-list receiver; onCreateView chooses its constructor by whether a
     * slide id is present.
     */
    private GraphicalCallback pageRenderer;

    // Current page data
    Pagination pagination;
    /**
     * When false, onCreateOptionsMenu disables the widget toggle, font size, bookmark and
     * graphical annotation items.
     */
    private boolean widgetsEnabled = true;
    /**
     * Last visibility reported by WidgetVisibilityListener; it picks the pressed or normal toggle
     * icon.
     */
    private boolean widgetVisible;
    /**
     * Starts false and is flipped by toggleGraphicalAnnotation together with the menu icon and the
     * canvas visibility.
     */
    boolean graphicalAnnotationVisible;
    /**
     * Read from the "is_slideshow" argument; it switches annotation lookups and layers to the
     * slide named by "slide_id".
     */
    boolean slideshow;
    /**
     * The search hit now shown in the page, or null. setSearchResult and clearSearchResult remove
     * the previous hit from the page before replacing it.
     */
    SearchHit searchResult;
    /**
     * True from onPause until the next onResume.
     */
    boolean isPaused;
    boolean isLoading;
    String pendingAnnotationId;
    /**
     * Both lists start empty, so refreshNavigation can run before setContentFiles or setAnchors is
     * called.
     */
    private List<String> srcHrefs = new ArrayList<>();
    private List<String> anchors = new ArrayList<>();

    // User interface
    ProgressBar loadingIndicator;
    private EpubWebView webView;
    private DrawingOptionsPanel optionsPanel;


    /**
     * The WebView's default text-selection callback; drawing mode swaps it out and
     * onDrawingDestroyed puts it back.
     */
    AnnotationActionCallback actionModeCallback = new AnnotationActionCallback();


    public static EpubReaderFragment newInstance(NavigableFragment.NavigationListener listener, Intent book, OpenPageRequest page) {
        // The start location is kept in the arguments too, so a recreated fragment opens there.
        EpubReaderFragment fragment = new EpubReaderFragment();
        fragment.setArguments(IntentFactory.toBundle(book));
        // getArguments() returns the bundle just set, so the start location is stored next to the
        // book data.
        putStartLocation(fragment.getArguments(), page);
        fragment.startLocation = page;
        fragment.setNavigationListener(listener);
        return fragment;
    }



    /**
     * This builds a slideshow reader. The "is_slideshow" and "slide_id" arguments are read by
     * onCreate, onCreateView and the annotation lookups. No fragment listener is set here.
     */
    public static EpubReaderFragment newSlideshowInstance(Intent pub, OpenPageRequest start, String slideId) {
        EpubReaderFragment fragment = new EpubReaderFragment();
        Bundle arguments = IntentFactory.toBundle(pub);
        arguments.putBoolean("is_slideshow", true);
        arguments.putString("slide_id", slideId);
        putStartLocation(arguments, start);
        fragment.setArguments(arguments);
        fragment.startLocation = start;
        return fragment;
    }

    /**
     * A null start adds no key, which leaves startLocation null after recreation. A failure to
     * serialize is logged and also adds no key.
     */
    private static void putStartLocation(Bundle arguments, OpenPageRequest start) {
        try {
            if (start != null) {
                arguments.putString("start_location", start.toJson().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the fragment is hidden, its WebView is paused and removed from layout, and both are
        // reversed when it becomes visible. The null check covers calls made before onCreateView.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && webView != null) {
            webView.onResume();
            webView.setVisibility(View.VISIBLE);
        } else if (!isVisibleToUser && webView != null) {
            webView.onPause();
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Every change to the annotation set redraws all layers, not only the changed annotation.
     */
    @Override
    public final void onAnnotationAdded(Annotation annotation) {
        refreshAnnotationLayers();
    }

    @Override
    public final void onAnnotationRemoved(Annotation annotation) {
        refreshAnnotationLayers();
    }

    @Override
    public final void onAnnotationUpdated(Annotation annotation) {
        refreshAnnotationLayers();
    }

    public final void setSearchResult(SearchHit result) {
        // The previous result is cleared from the page before it is replaced. Passing null clears
        // it without showing anything new.
        if (searchResult != null) {
            readerController.getSearchHighlighter().removeCurrentSearchResult(searchResult);
        }
        searchResult = result;
        // showSearchResult draws the new result only when its chapter is on screen; open() tries
        // again once the pages are drawn.
        showSearchResult(this);
    }

    /**
     * Removes the result from the page without showing another one. With no result set, it only
     * nulls the field.
     */
    public final void clearSearchResult() {
        if (searchResult != null) {
            readerController.getSearchHighlighter().removeCurrentSearchResult(searchResult);
        }
        searchResult = null;
    }

    /**
     * Goes back to the position the reader had before its last page change.
     */
    public final void goToPreviousPosition() {
        readerController.openPreviousPosition();
    }

    /**
     * The content file and anchor lists the page looks through for the nearest source and
     * anchor, sent by refreshNavigation.
     */
    public final void setContentFiles(List<String> srcHrefs) {
        this.srcHrefs = srcHrefs;
    }

    /**
     * The list is kept by reference, so later changes to it are seen by the next
     * refreshNavigation.
     */
    public final void setAnchors(List<String> anchors) {
        this.anchors = anchors;
    }

    /**
     * The answers arrive through PageLoader's onNearestSrcHrefFound and onNearestAnchorFound.
     */
    final void refreshNavigation() {
        readerController.getNavigation().findNearestSrcHref(srcHrefs);
        readerController.getNavigation().findNearestAnchor(anchors);
    }

    /**
     * Clears the flag that PageUpdater.onContentLoadStart sets; nothing else in this class resets
     * it.
     */
    final void resetLoadingState() {
        isLoading = false;
    }

    /**
     * Draws the annotations, bookmarks and search result of the pages now shown.
     */
    final void open() {
        refreshAnnotationLayers();
        refreshBookmarks();
        showSearchResult(this);
    }

    /**
     * Stores a highlight made on the page, to be opened once the pages are drawn again.
     */
    final void setPendingAnnotationId(Annotation annotation) {
        // getId is read after the add, so if the add assigns an id, that id is the one kept.
        ServiceLocator.getReaderManager().getAnnotationSet().addAnnotation(annotation);
        pendingAnnotationId = annotation.getId();
    }

    /**
     * The layout follows the window once the book has reported its pages.
     */
    public final boolean needsRelayout() {
        return pagination != null;
    }

    /**
     * Reapplies the controller's current settings unchanged; only the act of reapplying them has
     * an effect.
     */
    public final void relayout() {
        readerController.applyLayout(readerController.getLayout());
    }

    public final boolean isAnnotationModeActive() {
        return graphicalAnnotating;
    }

    public final Pagination getPagination() {
        return pagination;
    }

    public final ReaderBridge getController() {
        return readerController;
    }

    /**
     * The same ReaderBridge serves as the GraphicalAnnotationController that the AnnotationHost
     * interface asks for.
     */
    @Override
    public final GraphicalAnnotationController getPresenterModel() {
        return readerController;
    }

    /**
     * The drawing options panel receives the comparator activity; the selected shapes and the
     * graphical id below also come from that panel.
     */
    @Override
    public final void showComparator(ComparatorActivity comparatorActivity) {
        optionsPanel.setActivity(comparatorActivity);
    }

    @Override
    public final List<String> getSelectedAnnotations() {
        return optionsPanel.getSelectedShapes();
    }

    /**
     * A View holds only one touch listener, so this replaces the one set in onCreateView, and
     * clearTouchListener below leaves none at all.
     */
    @Override
    public final void setTouchListener(View.OnTouchListener touchListener) {
        webView.setOnTouchListener(touchListener);
    }

    @Override
    public final UUID getAnnotationId() {
        return optionsPanel.getGraphicalId();
    }

    @Override
    public final void clearTouchListener() {
        webView.setOnTouchListener(null);
    }

    public final void onAnnotationSelected(Annotation annotation) {
        this.selectedAnnotationId = annotation.getId();

        // An annotation without a CFI opens its chapter by idRef only. One with a CFI opens at
        // that exact position.
        if (TextUtils.isEmpty(annotation.getCfi())) {
            setLocation(OpenPageRequest.fromIdRef(annotation.getIdRef()));
            return;
        }
        setLocation(OpenPageRequest.fromIdrefAndCfi(annotation.getIdRef(), annotation.getCfi()));
    }

    /**
     * Opens a position through the controller's navigation. readerController must exist, so this
     * works only after onCreate.
     */
    public final void setLocation(OpenPageRequest loc) {
        readerController.getNavigation().openPage(loc);
    }

    /**
     * A host that doesn't implement ReaderListener gets ReaderCallbacks wrapping this fragment, so
     * later host calls need no null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            host = (ReaderListener) activity;
        } catch (ClassCastException e) {
            host = new ReaderCallbacks(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null for a fragment built with the plain constructor. slideshow then stays
        // false, and startLocation keeps its field value.
        if (getArguments() != null) {
            slideshow = getArguments().getBoolean("is_slideshow", false);
            // The argument is read only when the field is empty, as happens after the system
            // recreates the fragment, because the factories' direct assignment does not survive
            // recreation.
            if (startLocation == null && getArguments().getString("start_location") != null) {
                try {
                    startLocation = OpenPageRequest.fromJson(getArguments().getString("start_location"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(
            getActivity());

        // finish() only asks the activity to end, and onCreate carries on past this branch.
        if (ServiceLocator.getReaderManager() == null) {
            getActivity().finish();

        } else {
            // The fragment listens to annotation set changes only when the manager holds one.
            if (ServiceLocator.getReaderManager().hasAnnotationSet()) {
                ServiceLocator.getReaderManager().getAnnotationSet().addListener(this);
            }

        }

        // slideshow is read above first, so the controller is created for the right mode, and the
        // start location is set right after.
        readerController = ReaderBridge.create(ServiceLocator.getReaderManager(), slideshow);
        // The start location is handed to the controller before any view or WebView exists.
        readerController.setCurrentSpine(startLocation);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_reader, container, false);
        // The menu reads pagination, so it is rebuilt whenever onPaginationChanged invalidates it.
        setHasOptionsMenu(true);
        loadingIndicator = (ProgressBar) root.findViewById(R.id.content_loading_indicator);
        contentLayout = (RelativeLayout) root.findViewById(R.id.noAnnotationMessage);
        webView = (EpubWebView) root.findViewById(R.id.webview);

        View main = root.findViewById(R.id.main_content);
        ViewGroup videoLayout = (ViewGroup) root.findViewById(R.id.video_layout);
        // The video_loading view is inflated without a parent and passed to the chrome client
        // along with the main content, the video container and the WebView.
        View loading = inflater.inflate(R.layout.video_loading, null);
        VideoWebChromeClient client = new ProgressWebChromeClient(this, main, videoLayout, loading, webView);
        client.setFullscreenToggleListener(new FullscreenToggleListener(this));
        webView.setWebChromeClient(client);
        // The chrome client is installed before the reader is loaded into the WebView, so it is
        // already in place when content loading begins.
        readerController.loadReader(webView, getActivity());
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy even when it has expired and goes to the
        // network only on a cache miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setCustomActionModeCallback(actionModeCallback);
        gestureDetector = new GestureDetector(getActivity(),
                new EpubReaderGestureListener(this, webView));

        webView.setOnLongClickListener(new AnnotationLongClickListener(this));

        // This is the first touch listener. Drawing mode and setTouchListener replace it, and
        // onDrawingDestroyed installs SecondWebViewTouchListener rather than this one.
        webView.setOnTouchListener(new WebViewTouchListener(this));


        // Restore settings
        int fontSize = preferences.getInt("font_size", 100);
        ReaderSettings settings = readerController.getLayout();
        // Spread type and scroll mode come from the current layout; only font size and line height
        // come from the preference.
        readerController.setLayout(new ReaderSettings(
            settings.getSpreadType(),
            readerController.getLayout().getScrollMode(),
            fontSize,
            (int) (20 * ((fontSize / 100f) + 1)))
        );


        // Configure drawing panel
        optionsPanel = new DrawingOptionsPanel(getActivity(),
                (RelativeLayout) root.findViewById(R.id.main_content), readerController);
        // A slide id in the arguments selects the slide-bound renderer. This line assumes
        // getArguments() is non-null.
        if (getArguments().getString("slide_id") != null) {
            pageRenderer = new GraphicalCallback(getActivity(), readerController,
                    optionsPanel, getArguments().getString("slide_id"));
        } else {
            pageRenderer = new GraphicalCallback(getActivity(), readerController,
                    optionsPanel);
        }
        // Registering this fragment as destroy listener routes the end of drawing mode to
        // onDrawingDestroyed.
        graphicalAnnotation = new DrawingActionModeCallback(getActivity(), optionsPanel, readerController);
        graphicalAnnotation.setDestroyListener(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Configure the controller with those features
        isPaused = false;
        // New listener objects are created on every resume, replacing the nulls that onPause left.
        readerController.setReaderListener(new PageUpdater());
        readerController.setPageListener(new PageLoader());
        readerController.setAnnotationListener(new ChapterLoader());
        readerController.setCopyListener(new ClipboardCopier());
        readerController.setBookmarkListener(new AnnotationLoader());
        // pageRenderer is reused across resumes. It and the position tracker listener are the two
        // listeners that onPause leaves set.
        readerController.setGraphicalListener(pageRenderer);
        readerController.setPdfListener(new PdfOpener());
        readerController.setResourceListener(new ResourceOpener());
        readerController.setToggleListener(new WidgetVisibilityListener());

        // Configure widgets
        readerController.setFormListener(new AnnotationSaver());

        // Refresh the options menu (its previous-page item) when the position changes
        readerController.getPositionTracker().setListener(new OptionsMenuRefresher(this));

        // Lock screen orientation according to the publication's rendition
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            String _orientationVStr = ServiceLocator.getReaderManager().getPublication().getPackage().
                    getRenditionOrientation();
            switch (_orientationVStr) {
                case "landscape":
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case "portrait":
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                // Any other value lets the sensor choose among all orientations.
                default:
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
            }

        }

        // The indicator is hidden on resume whatever isLoading holds.
        loadingIndicator.setVisibility(View.GONE);

        // For each non-null displayed entry, the reader is reset, the drawing canvas is recreated
        // for its idRef, and the annotation layers are rebuilt.
        if (pagination != null && pagination.getEntries() != null) {

            for (final TocEntry entry : pagination.getEntries()) {
                if (entry == null) {
                    continue;
                }
                // With two displayed entries the loop runs twice, giving two resets, two canvases
                // and two full rebuilds. refreshAnnotationLayers clears first, so the second pass
                // adds no duplicates.
                readerController.resetReader();
                pageRenderer.onCanvasCreated(entry.getIdRef());
                refreshAnnotationLayers();
            }
        }
    }


    public final void reloadPages() {
        // This is the same per-entry rebuild as in onResume, followed by a bookmark refresh.
        if (pagination != null && pagination.getEntries() != null) {
            for (final TocEntry entry : pagination.getEntries()) {
                if (entry == null) {
                    continue;
                }
                readerController.resetReader();
                pageRenderer.onCanvasCreated(entry.getIdRef());
                refreshAnnotationLayers();
            }
        }
        refreshBookmarks();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;

        // Page callbacks arriving while paused are no longer delivered to this fragment's
        // listeners.
        readerController.setReaderListener(null);
        readerController.setPageListener(null);


        readerController.setAnnotationListener(null);
        readerController.setCopyListener(null);
        readerController.setBookmarkListener(null);
        readerController.setPdfListener(null);
        readerController.setResourceListener(null);
        readerController.setToggleListener(null);
        readerController.setFormListener(null);

        // Unlock screen orientation
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is cleared and destroyed last, and it must not be used after this point.
        ServiceLocator.getReaderManager().getAnnotationSet().removeListener(this);
        webView.removeAllViews();
        // Passing true also deletes the disk cache, which WebView shares across the application.
        webView.clearCache(true);
        webView.clearHistory();
        webView.destroy();
    }

    /**
     * Nothing extra is saved; the book and the start location survive in the arguments.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Landscape always gets AUTO spread. Portrait gets SINGLE when the rendition spread is null,
     * empty or "none", and AUTO for any other value such as "both". Both branches set scroll mode
     * AUTO and keep the font size and line height, and any other orientation reapplies the current
     * settings.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ReaderSettings settings = readerController.getLayout();

        String strSpread = ServiceLocator.getReaderManager().getPublication().getPackage().
                getRenditionSpread();
        String strOrientation = ServiceLocator.getReaderManager().getPublication().getPackage().
                getRenditionOrientation();

        ReaderSettings newSettings;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newSettings = new ReaderSettings(
                    ReaderSettings.SpreadType.AUTO,
                    ReaderSettings.ScrollMode.AUTO,
                settings.getFontSize(), //
                settings.getLineHeight()
            );
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if ((strSpread == null || TextUtils.isEmpty(strSpread) ||
                    TextUtils.equals(strSpread,"none")) ) {
                newSettings = new ReaderSettings(
                        ReaderSettings.SpreadType.SINGLE,
                        ReaderSettings.ScrollMode.AUTO,
                        settings.getFontSize(), //
                        settings.getLineHeight()
                );
            } else {
                newSettings = new ReaderSettings(
                        ReaderSettings.SpreadType.AUTO,
                        ReaderSettings.ScrollMode.AUTO,
                        settings.getFontSize(), //
                        settings.getLineHeight()
                );
            }
        } else {
            newSettings = settings;
        }

        webView.clearFocus();
        readerController.applyLayout(newSettings);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Display resize options if the chapter is reflowable text
        if (pagination != null && !pagination.isFixedLayout()) {
            inflater.inflate(R.menu.menu_reader_fragment_text_size, menu);
        }
        // The annotation menu is inflated in every layout; its graphical items are enabled or
        // disabled below.
        inflater.inflate(R.menu.menu_reader_fragment_annotations, menu);

        ServiceLocator.getReaderManager().openTeacherEdition();
        // The add-bookmark item is inflated but always hidden.
        menu.findItem(R.id.action_add_bookmark).setVisible(false);

        // The widget toggle is inflated only when the package turns it on. In slideshow mode it is
        // inflated, but nothing here changes its visibility or icon.
        if (ServiceLocator.getReaderManager().getPublication().
                getPackage().getPelnodexShowHideWidgetSrc()) {
            inflater.inflate(R.menu.menu_reader_fragment_show_hide_widget_src, menu);
            if (!slideshow) {
                menu.findItem(R.id.action_show_hide_widget_src).setVisible(true);
                if (widgetVisible) {
                    menu.findItem(R.id.action_show_hide_widget_src).setIcon(
                            R.drawable.bar_toggle_pressed);
                } else {
                    menu.findItem(R.id.action_show_hide_widget_src).setIcon(
                            R.drawable.bar_toggle);
                }
                // When widgets are disabled, the disabled icon overrides the pressed or normal
                // icon chosen above, and the item is disabled.
                if (!widgetsEnabled) {
                    menu.findItem(R.id.action_show_hide_widget_src).setIcon(
                            R.drawable.bar_toggle_disabled);
                    menu.findItem(R.id.action_show_hide_widget_src).setEnabled(false);
                }
            }
        }
        ServiceLocator.getReaderManager().openEmbeddedResources();

        if (pagination != null && pagination.isFixedLayout()) {
            menu.findItem(R.id.action_graphical_annotation).setEnabled(true);
            // The toggle item is kept so that entering drawing mode can hide graphical annotations
            // through it.
            graphicalMenuItem = menu.findItem(R.id.action_toggle_graphical_annotation);
            graphicalMenuItem.setEnabled(true);

            if (graphicalAnnotationVisible) {
                graphicalMenuItem.setIcon(R.drawable.bar_toggle_graphical_annot_icon);
            } else {
                graphicalMenuItem.setIcon(R.drawable.drawing_hide_drawing_pressed);
            }
        } else {
            // Graphical annotation tools are offered only for fixed-layout content.
            menu.findItem(R.id.action_graphical_annotation).setEnabled(false);
            menu.findItem(R.id.action_toggle_graphical_annotation).setEnabled(false);
        }

        // These disables run after the enables above, so a disabled widget state wins over
        // fixed-layout enabling.
        if (!widgetsEnabled) {

            // The font-size items exist only when the text-size menu was inflated. This check
            // matches that condition, so findItem does not return null here.
            if (pagination != null && !pagination.isFixedLayout()) {
                menu.findItem(R.id.action_font_size_down).setEnabled(false);
                menu.findItem(R.id.action_font_size_up).setEnabled(false);
            }
            menu.findItem(R.id.action_add_bookmark).setEnabled(false);
            menu.findItem(R.id.action_toggle_graphical_annotation).setEnabled(false);
            menu.findItem(R.id.action_graphical_annotation).setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // status stays true for every item handled here; only other ids go to the superclass.
        boolean status = true;

        switch (item.getItemId()) {

            // Save current page as bookmark
            case R.id.action_add_bookmark:
                // The page answers through AnnotationLoader.onBookmarkData, the bookmark listener
                // set in onResume.
                readerController.getBookmarkControl().requestBookmarkData();
                break;

            case R.id.action_show_hide_widget_src:
                // The new visibility comes back through WidgetVisibilityListener, which sets
                // widgetVisible and rebuilds the menu.
                readerController.toggleWidgetSource();
                break;

            // Decrease font size of text
            case R.id.action_font_size_down: {
                // decreaseFontSize returns the size it applied, and that size is what gets stored.
                int fontSize = readerController.decreaseFontSize();
                // The new size is persisted under the same key that onCreateView reads back.
                preferences.edit().putInt("font_size", fontSize).apply();
                break;
            }
            // Increase font size of text
            case R.id.action_font_size_up: {
                int fontSize = readerController.increaseFontSize();
                preferences.edit().putInt("font_size", fontSize).apply();
                break;
            }
            case R.id.action_toggle_graphical_annotation:
                toggleGraphicalAnnotation(item);
                break;
            // Entering drawing mode first hides the visible graphical annotations through the
            // toggle. It then swaps the action-mode callback and touch listener to the drawing
            // panel and enables drawing in the reader. The current orientation is saved before it
            // is locked, because onDrawingDestroyed restores exactly that value.
            case R.id.action_graphical_annotation:
                // The flag is set first, so isAnnotationModeActive reports true during the rest of
                // the setup.
                graphicalAnnotating = true;
                if (graphicalAnnotationVisible && graphicalMenuItem != null)
                    toggleGraphicalAnnotation(graphicalMenuItem);
                webView.setCustomActionModeCallback(graphicalAnnotation);
                webView.startActionMode(graphicalAnnotation);
                // actionMode is taken from the drawing callback after startActionMode, so
                // ArticleActionModeFinishRunnable would end the drawing mode too.
                actionMode = graphicalAnnotation.getActionMode();
                webView.setOnTouchListener(optionsPanel.getTouchListener());
                readerController.setEditionMode(true);
                optionsPanel.addToolbar();
                // The orientation is captured before it is locked.
                savedOrientation = getActivity().getRequestedOrientation();
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                break;

            case R.id.action_open_previous_page:
                // Same call as goToPreviousPosition.
                readerController.openPreviousPosition();
                break;

            // Pass click to super class
            default:
                status = super.onOptionsItemSelected(item);
                break;
        }
        return status;
    }

    private void toggleGraphicalAnnotation(MenuItem _i) {
        // The visibility flag and the menu icon are flipped together so the icon always reflects
        // the current state.
        readerController.toggleCanvasVisibility();
        graphicalAnnotationVisible = !graphicalAnnotationVisible;
        if (graphicalAnnotationVisible) {
            _i.setIcon(R.drawable.bar_toggle_graphical_annot_icon);
        } else {
            _i.setIcon(R.drawable.drawing_hide_drawing_pressed);
        }
    }

    /**
     * This holds the orientation requested before drawing mode locked it, and it is restored in
     * onDrawingDestroyed.
     */
    private int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Drawing mode is undone in a set order. The selection callback returns, the toolbar goes and
     * a new touch listener is set. refreshSlide then saves the drawings while edition mode is
     * still on, and only after that does edition mode end and the orientation come back. For
     * example, if SENSOR_LANDSCAPE was requested before drawing, that value is restored rather
     * than LOCKED.
     */
    @Override
    public final void onDrawingDestroyed() {
        webView.clearFocus();
        webView.setCustomActionModeCallback(actionModeCallback);
        optionsPanel.removeToolbar();
        // SecondWebViewTouchListener replaces the drawing panel's listener; the
        // WebViewTouchListener from onCreateView is not reinstalled.
        webView.setOnTouchListener(new SecondWebViewTouchListener(this));
        refreshSlide();
        readerController.setEditionMode(false);
        graphicalAnnotating = false;
        getActivity().setRequestedOrientation(savedOrientation);
    }

    @Override
    public final void refreshSlide() {
        // The drawings of each displayed entry are saved by idRef; the page hands them back
        // through onGraphicalData. Pagination must be non-null here.
        for (final TocEntry entry : pagination.getEntries()) {
            readerController.saveGraphicalData(
                entry.getIdRef());
        }
    }

    public final void showAnnotationDialog(Annotation annotation) {

        // An empty id marks a new annotation. It is added to the annotation set before its dialog
        // opens.
        boolean isNew = TextUtils.isEmpty(annotation.getId());

        if (isNew) {
            ServiceLocator.getReaderManager().getAnnotationSet()
                          .addAnnotation(annotation);
        }

        // The child fragment manager ties the dialog to this fragment's lifecycle.
        FragmentManager fm = getChildFragmentManager();
        BaseAnnotationDialog dialog = null;
        // Only TEXT, AUDIO, HIGHLIGHT and BOOKMARK annotations get a dialog. Any other type, such
        // as WIDGET, leaves dialog null and nothing is shown.
        if (annotation.getType() == Annotation.AnnotationType.TEXT) {
            dialog = AnnotationDialog.newInstance(
                    AnnotationDialog.buildAnnotationIntent(
                            annotation, isNew
                    )
            );
        } else if(annotation.getType() == Annotation.AnnotationType.AUDIO){
            dialog = AnnotationDialogFragment.newInstance(
                    AnnotationDialogFragment.buildAnnotationIntent(
                            annotation, isNew
                    )
            );
        } else if (annotation.getType() == Annotation.AnnotationType.HIGHLIGHT) {
            dialog = HighlightAnnotationDialogFragment.newInstance(
                    HighlightAnnotationDialogFragment.buildAnnotationIntent(
                            annotation, isNew

                    )
            );
        } else if (annotation.getType() == Annotation.AnnotationType.BOOKMARK) {
            dialog = ResourceOptionsDialogFragment.newInstance(
                    ResourceOptionsDialogFragment.buildAnnotationIntent(
                            annotation, isNew
                    )
            );
        }

        if (dialog != null) {
            // Every dialog type is shown under the same tag.
            dialog.show(fm, "fragment_edit_name");

            // The close listener is attached after show(), and it keeps a reference to this
            // annotation.
            dialog.setListener(new AnnotationDialogCloseListener(this, annotation));
        }
    }

    /**
     * Every layer is cleared first and then rebuilt from the annotation set, so repeated calls do
     * not duplicate marks. Deleted annotations and widget records are never drawn. In slideshow
     * mode only the annotations of the current slide are used.
     */
    final void refreshAnnotationLayers() {
        readerController.getAnnotationControl().removeAllAnnotations();
        // For example, a set holding a TEXT note, a deleted HIGHLIGHT and a WIDGET record draws
        // only the TEXT note. Slideshow mode reads the "slide_id" argument on each call.
        for (Annotation annotation : !slideshow ? ServiceLocator.getReaderManager().getAnnotationSet().getAnnotations()
                : ServiceLocator.getReaderManager().getAnnotationSet().getAnnotationListBySlideId(getArguments().getString("slide_id"))) {
            if (!annotation.isDeleted() && annotation.getType() != Annotation.AnnotationType.WIDGET) {
                readerController.getAnnotationControl().addAnnotation(annotation);
            }
        }
    }

    /**
     * Unlike refreshAnnotationLayers, nothing is cleared first. Each non-deleted bookmark is shown
     * again on every call.
     */
    final void refreshBookmarks() {
        // In slideshow mode the slide's full list is fetched and the type test keeps only its
        // bookmarks. Otherwise the set already filters by type, and the test only drops deleted
        // ones.
        for (Annotation annotation : !slideshow ? ServiceLocator.getReaderManager().getAnnotationSet().getAnnotationByType(Annotation.AnnotationType.BOOKMARK)
                : ServiceLocator.getReaderManager().getAnnotationSet().getAnnotationListBySlideId(getArguments().getString("slide_id"))) {
            if (!annotation.isDeleted() && annotation.getType() == Annotation.AnnotationType.BOOKMARK) {
                readerController.getAnnotationControl().addAnnotation(annotation);
            }
        }
    }

    // Shows the current search result when its chapter is displayed
    static void showSearchResult(EpubReaderFragment fragment) {
        // The result is shown only when its idRef matches one of the currently displayed
        // pagination entries. Otherwise the call has no effect.
        if (fragment.searchResult != null) {
            Pagination pagination = fragment.pagination;
            if (pagination != null && pagination.getEntries() != null) {
                for (TocEntry entry : fragment.pagination.getEntries()) {
                    // For example, with chapters A and B displayed, a result whose identifier is B
                    // is drawn and a result for C is not.
                    if (TextUtils.equals(entry.getIdRef(), fragment.searchResult.getIdentifier())) {
                        fragment.readerController.getSearchHighlighter().addSearchResult(fragment.searchResult);
                    }
                }
            }
        }
    }

    /**
     * Adds one annotation over the current layers without clearing them, and without the deleted
     * and widget filtering that refreshAnnotationLayers applies.
     */
    static void addAnnotationLayer(EpubReaderFragment fragment, Annotation annotation) {
        fragment.readerController.getAnnotationControl().addAnnotation(annotation);
    }


    private final class WidgetVisibilityListener implements WidgetCallbacks.WidgetToggleListener {
        @Override
        public void onWidgetToggled(boolean isVisible) {
            // The options menu is rebuilt so the widget toggle icon follows the new visibility.
            widgetVisible = isVisible;
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * This is the text-selection action mode. In fixed layout, annotations are created at the
     * stored WebView position. In reflowable content they are created from the current selection.
     */
    final class AnnotationActionCallback implements ActionMode.Callback {
        /**
         * Zero and null until setWebViewPosition runs, so a fixed-layout request made before that
         * sends a null WebView at 0,0.
         */
        private WebView selectedWebView;
        private int selectionX;
        private int selectionY;

        /**
         * These coordinates are used only for fixed-layout audio and text annotations.
         */
        public final void setWebViewPosition(WebView webView, int x, int y) {
            selectedWebView = webView;
            selectionX = x;
            selectionY = y;
        }

        @Override
        public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The mode is kept in the fragment's actionMode field while it is active.
            actionMode = mode;
            mode.getMenuInflater().inflate(R.menu.action_mode_annotation_menu, menu);
            // Highlight and copy are hidden for fixed layout, where only positioned annotations
            // apply.
            if (pagination != null && pagination.isFixedLayout()) {
                menu.findItem(R.id.menu_add_highlight_annotation).setVisible(false);
                menu.findItem(R.id.menu_copy_selection).setVisible(false);
            }
            return true;
        }

        @Override
        public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu is not updated after creation.
            return false;
        }

        @Override
        public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            boolean handled = true;
            // Copy finishes the mode in every layout, but copies only for reflowable content.
            // Unknown items report unhandled.
            if (itemId != R.id.menu_copy_selection) {
                switch (itemId) {
                    case R.id.menu_add_audio_annotation:
                        // Pagination must be set by the time an action item is clicked.
                        if (pagination.isFixedLayout()) {
                            readerController.getAnnotationControl().requestAnnotationAt(selectedWebView, selectionX,
                                    selectionY, Annotation.AnnotationType.AUDIO.toString());
                        } else {
                            readerController.getAnnotationControl().requestSelectionAnnotation(
                                    Annotation.AnnotationType.AUDIO.toString());
                        }
                        // finish() makes the system call onDestroyActionMode, which clears
                        // actionMode.
                        mode.finish();
                        break;
                    case R.id.menu_add_highlight_annotation:
                        // No fixed-layout branch is needed here, because this item is hidden in
                        // fixed layout.
                        readerController.getAnnotationControl().requestHighlightAnnotation();
                        mode.finish();
                        break;
                    case R.id.menu_add_text_annotation:
                        if (pagination.isFixedLayout()) {
                            readerController.getAnnotationControl().requestAnnotationAt(selectedWebView, selectionX,
                                    selectionY, Annotation.AnnotationType.TEXT.toString());
                        } else {
                            readerController.getAnnotationControl().requestSelectionAnnotation(
                                    Annotation.AnnotationType.TEXT.toString());
                        }
                        mode.finish();
                        break;
                    default:
                        handled = false;
                        break;
                }
            } else {
                if (!pagination.isFixedLayout()) {
                    readerController.getCopyTextControl().requestCopyText();
                }
                mode.finish();
            }
            return handled;
        }

        @Override
        public final void onDestroyActionMode(ActionMode mode) {
            webView.clearFocus();
            // actionMode is cleared so the fragment holds no reference to a finished mode.
            actionMode = null;
        }
    }
}
