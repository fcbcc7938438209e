/*
 * Loads one book's EPUB and connects it to WebView-based reader pages. The book given to setBook
 * is located on storage by ISBN and loaded on a background thread by BookLoadTask, which reports
 * through a LoadCallback. startServer serves the loaded package from a LocalServer on the loopback
 * address. ReaderBridge and ArticleBridge each install a JavaScript interface named "LauncherUI"
 * in a WebView, load a reader or article page, and then forward drawing, layout and navigation
 * calls to the script controller they build, while private inner classes pass page events on to
 * whichever listeners are registered at that moment. The order of calls matters: setBook, then
 * loadContent, then the server; each bridge's load method must run before its forwarding methods.
 */
package fr.pelnodex.pubreader.business.content;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.reader.BookData;
import fr.pelnodex.pubreader.reader.LocalServer;
import fr.pelnodex.pubreader.reader.OpenPageRequest;
import fr.pelnodex.pubreader.reader.Pagination;
import fr.pelnodex.pubreader.reader.ReaderSettings;
import fr.pelnodex.pubreader.presentation.view.component.webview.EpubWebView;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.ArticleFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.GraphicalCallback;
import fr.pelnodex.pubreader.reader.script.ArticleCallbacks;
import fr.pelnodex.pubreader.reader.script.callback.AnnotationControl;
import fr.pelnodex.pubreader.reader.script.callback.BookOpener;
import fr.pelnodex.pubreader.reader.script.callback.BookmarkControl;
import fr.pelnodex.pubreader.reader.script.callback.CopyTextControl;
import fr.pelnodex.pubreader.reader.script.callback.GraphicalCallbacks;
import fr.pelnodex.pubreader.reader.script.callback.SearchResultHighlighter;
import fr.pelnodex.pubreader.reader.script.callback.PdfCallbacks;
import fr.pelnodex.pubreader.reader.script.callback.ReaderNavigation;
import fr.pelnodex.pubreader.reader.script.callback.ReaderScriptController;
import fr.pelnodex.pubreader.reader.script.callback.ResourceCallbacks;
import fr.pelnodex.pubreader.reader.script.callback.WidgetCallbacks;
import fr.pelnodex.pubreader.reader.script.callback.WidgetFormControl;
import fr.pelnodex.pubreader.business.SearchIndex;
import android.support.v4.math.MathUtils;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;
import org.readium.sdk.android.SpineItem;

/**
 * Content manager
 */
public class ReaderManager {

  final static String TAG = "f";

  /**
   * Loopback base under which the reader HTML pages are requested; loadReader opens READER_URL
   * through it, while the minimal reader and the article view load their pages from bundled assets
   * instead.
   */
  public static final String BASE_URL = "http://127.0.0.1:" + LocalServer.PORT + "/pubreader-html/";

  public static final String READER_URL = BASE_URL + "pelnodex_pubreader_reader.html";

  final Context context;
  private LocalServer server;
  /**
   * Neither publication nor serverReady is assigned in this class; they are package-private so
   * code in the same package can fill them, and getPublication, isTeacherEdition and startServer
   * all read whatever they hold.
   */
  BookData publication;
  boolean serverReady;

  int counter = 0;

  /**
   * Plain holders set and read through accessors; this class itself never reads searchIndex beyond
   * its getter.
   */
  private SearchIndex searchIndex;
  private Book book;

  public interface LoadCallback {
    void onLoaded(BookData publication);

    void onError(int statusCode, String errorMessage);
  }

  private LoadCallback loadListener;

  /**
   * Field initializers run before the constructor body, so the injector is given this manager
   * before context has been assigned.
   */
  private LocalServer.Preprocessor serverCallback = new EpubScriptInjector(this);

  /**
   * The context is used later to resolve storage paths and to build the LocalServer.
   */
  public ReaderManager(Context context) {
    this.context = context;
  }

  /**
   * Only the first book is kept. Later calls are ignored while a book is held, so one
   * ReaderManager serves one book.
   */
  public final void setBook(Book book) {

    // Because only a non-null field blocks the assignment, passing null first leaves the field
    // empty and a later call can still set a book.
    if ((this.book != null)) {
      // book already exists!
    } else {
      this.book = book;
    }
  }

  /**
   * Requires setBook to have been called, since getIsbn is invoked on the book. The listener
   * passed here is handed to the task only; it is not stored in loadListener.
   */
  public final void loadContent(LoadCallback listener) {
    /*
     * The local epub file
     */
    final File epubFile = StorageUtils.getBookEpubFile(context, book.getIsbn());
    // Both paths derive from the same ISBN, so the epub file and its extracted resources stay
    // paired for one book.
    final File destFolder = StorageUtils.getResourcesDir(context, book.getIsbn());
    // Only file existence is checked here; reading and parsing happen inside BookLoadTask on the
    // new thread, so this method returns before loading finishes.
    if (epubFile.exists()) {
      final Thread thread = new Thread(new BookLoadTask(this, epubFile, destFolder, listener));
      thread.start();
    } else {
      // Error
      final String errorMessage = "The file \"" + epubFile.getPath() + "\" does not exists.";
      // On a missing file the error is reported at once on the calling thread, with status 404 and
      // the missing path in the message.
      listener.onError(HttpURLConnection.HTTP_NOT_FOUND, errorMessage);
    }
  }

  public final boolean isReady() {
    return serverReady;
  }

  public final Book getBook() {
    return book;
  }

  public final BookData getPublication() {
    return publication;
  }

  /**
   * Does nothing until serverReady is true, and then needs both book and publication, which it
   * dereferences. Any earlier server is stopped first, since a new one binds the same fixed port.
   */
  public final void startServer() {
    if (serverReady) {
      if (server != null) {
        server.stop();
      }

      server = new LocalServer(context, "127.0.0.1", LocalServer.PORT,
                               book.getIsbn(),
                               publication.getPackage(),
                               false, serverCallback);

      // The package's root URL is the server root, not BASE_URL, and it is set before start so
      // resources resolve against the loopback server.
      final String urlString = "http://127.0.0.1:" + LocalServer.PORT + "/";
      publication.getPackage().setRootUrls(urlString, null);
      server.start();
    }
  }

  /**
   * The stopped server stays referenced; a later startServer stops it again before replacing it.
   */
  public final void stopServer() {
    if (this.server != null) {
      this.server.stop();
    }
  }

  /**
   * Only the exact property value "false" yields false. A missing property gives null, and
   * TextUtils.equals(null, "false") is false, so such a book counts as having embedded resources.
   */
  public static boolean hasEmbeddedResources(BookData book) {
    final String embeddedResource =
        book.getPackage().getProperty("pelnodex", "resourcesEmbeded");
    return !TextUtils.equals(embeddedResource, "false");
  }

  /**
   * Reads publication, so it can only be called after the book has been loaded.
   */
  public final boolean isTeacherEdition() {
    return checkTeacherEdition(publication);
  }

  /**
   * Boolean.valueOf(String) is true only for "true" in any letter case; null or any other text
   * gives false, so a book without the property is not a teacher edition, the opposite default of
   * hasEmbeddedResources.
   */
  private static boolean checkTeacherEdition(final BookData book) {
    return Boolean.valueOf(book.getPackage().getProperty("pelnodex",
                                                         "teacherEdition"));
  }

  /**
   * Set and read by callers; hasAnnotationSet just tests whether one was provided.
   */
  private AnnotationSet annotationSet;

  public final boolean hasAnnotationSet() {
    return annotationSet != null;
  }

  public final void setAnnotationSet(AnnotationSet handler) {
    this.annotationSet = handler;
  }

  public final AnnotationSet getAnnotationSet() {
    return annotationSet;
  }

  private SlideshowStore slideshowStore;

  public final void setSlideshowStore(SlideshowStore store) {
    this.slideshowStore = store;
  }

  public final SlideshowStore getSlideshowStore() {
    return slideshowStore;
  }

  public final boolean openTeacherEdition() {
    isTeacherEdition();
    return true;
  }

  public final boolean openEmbeddedResources() {
    isTeacherEdition();
    hasEmbeddedResources(publication);
    return true;
  }

  /**
   * This stored listener is separate from the one given to loadContent, and nothing in this class
   * invokes it.
   */
  public final LoadCallback getLoadListener() {
    return this.loadListener;
  }

  public final void setLoadListener(LoadCallback listener) {
    this.loadListener = listener;
  }

  public final void setSearchIndex(SearchIndex listener) {
    this.searchIndex = listener;
  }

  public final SearchIndex getSearchIndex() {
    return searchIndex;
  }

  /**
   * Full reader binding: one JavaScript bridge per load, inner bridge classes that relay its
   * events, and forwarding of graphical commands to the ReaderScriptController. When includeAssets
   * is true, only lifecycle, navigation, graphical and form events are wired, so annotation,
   * bookmark, copy, PDF, resource and widget-toggle events never reach the listeners.
   */
  public static final class ReaderBridge implements GraphicalAnnotationController {

    final boolean includeAssets;
    final ReaderManager owner;

    /**
     * Page to open first, if set; getStartPage falls back to the first spine item when this is
     * null.
     */
    OpenPageRequest currentSpine;
    /**
     * Holds the last position reported by pagination events, which openPreviousPosition reopens.
     */
    private PositionTracker positionTracker = new PositionTracker();
    /**
     * Null until loadReader or loadMinimalReader runs; every forwarding method dereferences it.
     */
    private ReaderScriptController readerView;

    // listeners
    private GraphicalCallbacks.GraphicalListener graphicalListener;

    private ReaderSettings layout;

    private BookmarkControl.BookmarkListener bookmarkListener;
    private AnnotationControl.AnnotationListener annotationListener;
    private BookOpener.ReaderStateListener readerListener;

    private fr.pelnodex.pubreader.reader.script.callback.ReaderBridge readerBridge;

    private ReaderNavigation.ReaderListener pageListener;

    private CopyTextControl.CopyTextListener copyListener;

    private PdfCallbacks.PdfListener pdfListener;

    private ResourceCallbacks.ResourceListener resourceListener;

    private WidgetCallbacks.WidgetToggleListener toggleListener;

    private WidgetFormControl.WidgetFormListener formListener;

    public static ReaderBridge create(ReaderManager owner) {
      return new ReaderBridge(owner);
    }

    /**
     * The one-argument factory uses includeAssets false, which wires every event bridge in
     * loadReader.
     */
    public static ReaderBridge create(ReaderManager owner, boolean includeAssets) {
      return new ReaderBridge(owner, includeAssets);
    }

    private ReaderBridge(ReaderManager owner) {
      this(owner, false);
    }

    private ReaderBridge(final ReaderManager owner, final boolean includeAssets) {
      this.owner = owner;
      this.includeAssets = includeAssets;
    }

    /**
     * Each call replaces the JavaScript bridge and the controller. The inner bridges read the
     * outer listener fields when an event arrives, so listeners can be registered before or after
     * this call.
     */
    public final ReaderScriptController loadReader(WebView webview, Activity activity) {
      /*
       * Create the JavaScript bridge
       */
      readerBridge = new fr.pelnodex.pubreader.reader.script.callback.ReaderBridge();
      readerBridge.setLifecycleListener(new ReaderStateBridge());
      readerBridge.setNavigationListener(new PageBridge());
      readerBridge.setGraphicalListener(new GraphicalBridge());
      readerBridge.setFormListener(new WidgetFormBridge());

      // These six bridges are attached only for the full reader; with includeAssets true their
      // events have no receiver.
      if (!includeAssets) {
        readerBridge.setAnnotationListener(new AnnotationBridge());
        readerBridge.setBookmarkListener(new BookmarkBridge());

        readerBridge.setCopyListener(new CopyBridge());

        readerBridge.setPdfListener(new PdfBridge());

        readerBridge.setResourceListener(new ResourceBridge());
        readerBridge.setWidgetListener(new WidgetToggleBridge());
      }

      webview.setWebViewClient(new SlideshowWebViewClient(this,
                                                          activity, webview, owner.getPublication()));
      // Scripts in the page reach the bridge as window.LauncherUI; it is added before loadUrl so
      // the page being loaded sees it.
      webview.addJavascriptInterface(readerBridge, "LauncherUI");

      // The controller is created before the page finishes loading, so calls made through it right
      // away go to a page that may not be ready.
      readerView = new ReaderScriptController(new WebViewUrlLoader(this,
                                                                   webview));

      /*
       * Load the URL. Asynchronous operation.
       */
      webview.loadUrl(READER_URL);
      // Returned while the page is still loading; readiness is signalled later through the
      // lifecycle listener's onReaderInitialized.
      return readerView;
    }

    /**
     * Lighter variant: only lifecycle, navigation and graphical events, no WebViewClient, and the
     * page comes from the app's bundled assets rather than the local server URL.
     */
    public final ReaderScriptController loadMinimalReader(WebView webview) {
      /*
       * Create the JavaScript bridge
       */
      readerBridge = new fr.pelnodex.pubreader.reader.script.callback.ReaderBridge();
      readerBridge.setLifecycleListener(new ReaderStateBridge());
      readerBridge.setNavigationListener(new PageBridge());
      readerBridge.setGraphicalListener(new GraphicalBridge());

      webview.addJavascriptInterface(readerBridge, "LauncherUI");

      // Uses a different URL loader from loadReader, so script calls issued by this controller
      // follow that loader's path.
      readerView = new ReaderScriptController(new SecondaryWebViewUrlLoader(
          this, webview));

      /*
       * Load the URL. Asynchronous operation.
       */
      webview.loadUrl("file:///android_asset/pubreader-html/pelnodex_pubreader_reader.html");
      return readerView;
    }

    /**
     * Null until one of the load methods has run.
     */
    public final BookOpener getReaderView() {
      return readerView;
    }

    /**
     * Lazily creates a default of automatic spread and scroll, font size 100 and line height 20,
     * and keeps it so later calls return the same object.
     */
    public final ReaderSettings getLayout() {
      if (layout == null) {
        return layout = new ReaderSettings(ReaderSettings.SpreadType.AUTO,
                                           ReaderSettings.ScrollMode.AUTO, 100, 20);
      }
      return layout;
    }

    public final void setLayout(ReaderSettings format) {
      this.layout = format;
    }

    /**
     * Null is ignored and leaves the current settings. Otherwise the settings are both stored and
     * sent to the page, which needs readerView to exist.
     */
    public final void applyLayout(ReaderSettings format) {
      if (format != null) {
        this.layout = format;
        readerView.updateSettings(format);
      }
    }

    /**
     * Reads the layout field directly, so getLayout, setLayout or applyLayout must have set it.
     * The size rises by 25 and is clamped to 20 through 380; line height is (size / 100 + 1) * 20,
     * truncated. Example: 100 becomes 125 with line height 45, and 380 stays 380.
     */
    public final int increaseFontSize() {
      int fontSize = layout.getFontSize();
      fontSize = (int) MathUtils.clamp((fontSize + 25), 20.0F, 380.0F);
      /* calculate a new line height */
      int lineHeight = (int) (((fontSize / 100f) + 1) * 20f);
      applyLayout(new ReaderSettings(layout.getSpreadType(), layout.getScrollMode(), fontSize,
          lineHeight));
      return fontSize;
    }

    /**
     * Same rule downward. Example: 100 becomes 75 with line height (0.75 + 1) * 20 = 35; at 20,
     * subtracting 25 gives -5, which the clamp returns to 20.
     */
    public final int decreaseFontSize() {
      int fontSize = layout.getFontSize();
      fontSize = (int) MathUtils.clamp((fontSize - 25), 20.0F, 380.0F);
      /* calculate a new line height */
      int lineHeight = (int) (((fontSize / 100f) + 1) * 20f);
      applyLayout(new ReaderSettings(layout.getSpreadType(), layout.getScrollMode(), fontSize,
          lineHeight));
      return fontSize;
    }

    /**
     * Drawings of the pages now shown are disposed first, then the page recorded by the last
     * pagination event is opened; with nothing recorded, nothing happens.
     */
    public final void openPreviousPosition() {
      if (positionTracker.hasCurrentItem()) {
        readerView.disposeGraphicalAnnotations();
        readerView.openPage(positionTracker.getCurrentItem());
      }
    }

    /**
     * Needs a loaded reader, as readerView is dereferenced.
     */
    public final void toggleWidgetSource() {
      readerView.toggleWidget();
    }

    public final PositionTracker getPositionTracker() {
      return positionTracker;
    }

    /**
     * These getters return the same controller typed as different interfaces, so each caller sees
     * only one group of operations.
     */
    public final CopyTextControl getCopyTextControl() {
      return readerView;
    }

    public final ReaderNavigation getNavigation() {
      return readerView;
    }

    public final AnnotationControl getAnnotationControl() {
      return readerView;
    }

    public final WidgetFormControl getWidgetFormControl() {
      return readerView;
    }

    public final BookmarkControl getBookmarkControl() {
      return readerView;
    }

    public final SearchResultHighlighter getSearchHighlighter() {
      return readerView;
    }

    public final void setCurrentSpine(OpenPageRequest currentSpine) {
      this.currentSpine = currentSpine;
    }

    /*
     * Falls back to the first spine item of the publication when no page
     * has been set.
     */
    static OpenPageRequest getStartPage(ReaderBridge bridge) {
      OpenPageRequest spine = bridge.currentSpine;
      if (spine != null) {
        return spine;
      }
      // The spine list elements are cast to SpineItem to reach their idref.
      return OpenPageRequest.fromIdRef(((SpineItem) bridge.owner.getPublication().getPackage()
          .getSpineItems().get(0)).getIdRef());
    }

    /*
     * ============================== Public
     * listener registration
     * ==============================
     */

    public final void setBookmarkListener(BookmarkControl.BookmarkListener listener) {
      // These setters only store the listener; the inner bridge classes look it up at each event.
      bookmarkListener = listener;
    }

    public final void setAnnotationListener(AnnotationControl.AnnotationListener listener) {
      annotationListener = listener;
    }

    public final void setReaderListener(BookOpener.ReaderStateListener listener) {
      readerListener = listener;
    }

    public final void setCopyListener(CopyTextControl.CopyTextListener listener) {
      this.copyListener = listener;
    }

    public final void setGraphicalListener(GraphicalCallbacks.GraphicalListener listener) {
      graphicalListener = listener;
    }

    public final void setPageListener(ReaderNavigation.ReaderListener listener) {
      pageListener = listener;
    }

    public final void setPdfListener(PdfCallbacks.PdfListener listener) {
      this.pdfListener = listener;
    }

    public final void setResourceListener(ResourceCallbacks.ResourceListener listener) {
      this.resourceListener = listener;
    }

    public final void setToggleListener(WidgetCallbacks.WidgetToggleListener listener) {
      this.toggleListener = listener;
    }

    public final void setFormListener(WidgetFormControl.WidgetFormListener listener) {
      this.formListener = listener;
    }

    /*
     * ============================== Public helper
     * API forwarding
     * ==============================
     */

    public final void setupGraphicalAnnotations(String idRef) {
      // These helpers forward straight to the page controller and need a loaded reader.
      readerView.setupAnnotationMan(idRef);
    }

    public final void disableLinks() {
      readerView.disableLinks();
    }

    /**
     * Clears the drawings of the pages shown, before their canvases are loaded again.
     */
    public final void resetReader() {
      readerView.disposeGraphicalAnnotations();
    }

    public final void saveGraphicalData(String idRef) {
      readerView.saveGraphicalData(idRef);
    }

    @Override
    public final void setOpacityListener(GraphicalCallbacks.OpacityListener listener) {
      // Opacity listeners are set on the JavaScript bridge, not the controller, so one of the load
      // methods must have created it.
      this.readerBridge.setOpacityListener(listener);
    }

    @Override
    public final void setOpacityListener() {
      // The no-argument overload removes the listener by passing null.
      this.readerBridge.setOpacityListener(null);
    }

    @Override
    public final void setEditionMode(boolean on) {
      // The selection is cleared after the mode switch in both directions, so no selection carries
      // over between editing and reading.
      this.readerView.setEditionMode(on);
      this.readerView.clearSelection();
    }

    @Override
    public final void toggleCanvasVisibility() {
      this.readerView.toggleCanvasVisibility();
    }

    @Override
    public final void loadGraphicalData(String sid, String json) {
      // The sid and JSON text are passed unchanged to the page.
      this.readerView.loadGraphicalData(sid, json);
    }

    @Override
    public final void deleteAll() {
      this.readerView.deleteAll();
    }

    @Override
    public final void deleteSelection() {
      this.readerView.deleteSelection();
    }

    @Override
    public final void setSelectionMode() {
      this.readerView.setSelectionMode();
    }

    @Override
    public final void setFreeMode() {
      this.readerView.setFreeMode();
    }

    @Override
    public final void setHighlightMode() {
      this.readerView.setHighlightMode();
    }

    @Override
    public final void setRectangleMode() {
      this.readerView.setRectangleMode();
    }

    @Override
    public final void setCircleMode() {
      this.readerView.setCircleMode();
    }

    @Override
    public final void setLineMode() {
      this.readerView.setLineMode();
    }

    @Override
    public final void setTextMode() {
      this.readerView.setTextMode();
    }

    @Override
    public final void setColor(String color) {
      this.readerView.setColor(color);
    }

    @Override
    public final void setStrokeWidth(String width) {
      this.readerView.setStrokeWidth(width);
    }

    @Override
    public final void setDash(boolean dash) {
      this.readerView.setDash(dash);
    }

    @Override
    public final void setAlpha(float alpha) {
      this.readerView.setAlpha(alpha);
    }

    @Override
    public final void setArrowMode(String mode) {
      this.readerView.setArrowMode(mode);
    }

    @Override
    public final void setFill(boolean fill) {
      this.readerView.setFill(fill);
    }

    @Override
    public final void setTextWidth(String width) {
      this.readerView.setTextWidth(width);
    }

    @Override
    public final void toggleBold() {
      this.readerView.toggleBold();
    }

    @Override
    public final void toggleItalic() {
      this.readerView.toggleItalic();
    }

    @Override
    public final void toggleUnderline() {
      this.readerView.toggleUnderline();
    }

    @Override
    public final void requestOpacity() {
      this.readerView.requestOpacity();
    }

    @Override
    public final void clearSelection() {
      this.readerView.clearSelection();
    }

    /*
     * ============================== Event Bridges
     * ==============================
     */

    /*
     * === Reader lifecycle ===
     */
    private final class ReaderStateBridge implements BookOpener.ReaderStateListener {

      @Override
      public final void onReaderInitialized() {
        // Checked when each event arrives, so a listener set after loadReader still receives it;
        // with no listener, the event is dropped.
        if (readerListener != null) {
          readerListener.onReaderInitialized();
        }
      }

      @Override
      public final void onSettingsApplied() {
        if (readerListener != null) {
          readerListener.onSettingsApplied();
        }
      }

      @Override
      public final void onContentLoadStart() {
        if (readerListener != null) {
          readerListener.onContentLoadStart();
        }
      }

      @Override
      public final void onContentLoaded() {
        if (readerListener != null) {
          readerListener.onContentLoaded();
        }
      }

      @Override
      public final void onPageLoaded() {
        if (readerListener != null) {
          readerListener.onPageLoaded();
        }
      }

    }

    /*
     * === Navigation === These forward navigation callbacks (page/spine) to
     * listeners.
     */
    private final class PageBridge implements ReaderNavigation.ReaderListener {

      @Override
      public final void onLastOpenPageBookmark(String cfi) {
        if (pageListener != null) {
          pageListener.onLastOpenPageBookmark(cfi);
        }
      }

      @Override
      public final void onPaginationChanged(String currentPagesInfo) {
        // Before relaying, the first pagination entry's idref and position are stored in the
        // tracker. On a JSONException the trace is printed, the tracker keeps its old value, and
        // the listener still gets the raw string. An empty entry list throws
        // IndexOutOfBoundsException, which this catch does not handle.
        try {
          final Pagination paginationInfo = Pagination.parse(currentPagesInfo);
          positionTracker.updateItem(OpenPageRequest.fromPosition(paginationInfo.getEntries().get(0).getIdRef(),
                                                            paginationInfo.getEntries().get(0).getPosition()));

        } catch (JSONException e) {
          e.printStackTrace();
        }

        // The listener receives the unparsed JSON string, not the parsed Pagination.
        if (pageListener != null) {
          pageListener.onPaginationChanged(currentPagesInfo);
        }
      }

      @Override
      public final void onNearestSrcHrefFound(String attribute) {
        if (pageListener != null) {
          pageListener.onNearestSrcHrefFound(attribute);
        }
      }

      @Override
      public final void onNearestAnchorFound(String attribute) {
        if (pageListener != null) {
          pageListener.onNearestAnchorFound(attribute);
        }
      }

      @Override
      public final void onOpenArticle(String currentAttributes) {
        if (pageListener != null) {
          pageListener.onOpenArticle(currentAttributes);
        }
      }

      @Override
      public final void onOpenPage(String currentAttributes) {
        if (pageListener != null) {
          pageListener.onOpenPage(currentAttributes);
        }
      }

    }

    /*
     * === Bookmarks === Handles bookmark data callbacks.
     */
    private final class BookmarkBridge implements BookmarkControl.BookmarkListener {

      @Override
      public final void onBookmarkData(String JSONData) {
        // Bookmark data arrives as one JSON string and is passed on without parsing.
        if (bookmarkListener != null) {
          bookmarkListener.onBookmarkData(JSONData);
        }
      }

    }

    /*
     * === Annotations === Forwards annotation events
     * (new/open/close/edit/delete) to registered listener.
     */
    private final class AnnotationBridge implements AnnotationControl.AnnotationListener {

      @Override
      public final void onNewAnnotationData(String title, String annotation) {
        // Every annotation event below relays its arguments unchanged; the deprecated ones are
        // still wired and forwarded.
        if (annotationListener != null) {
          annotationListener.onNewAnnotationData(title, annotation);
        }
      }

      @Override
      public final void onSelectionCfi(String SelectionData) {
        if (annotationListener != null) {
          annotationListener.onSelectionCfi(SelectionData);
        }
      }

      @Override
      @Deprecated
      public final void onSelectionHighlightCfi(String SelectionHighlightData) {
        if (annotationListener != null) {
          annotationListener.onSelectionHighlightCfi(SelectionHighlightData);
        }
      }

      @Override
      public final void onOpenAnnotation(String annotationData) {
        if (annotationListener != null) {
          annotationListener.onOpenAnnotation(annotationData);
        }
      }

      @Override
      public final void onCloseAnnotation(String id) {
        if (annotationListener != null) {
          annotationListener.onCloseAnnotation(id);
        }
      }

      @Override
      @Deprecated
      public final void onEditAnnotation(String id) {
        if (annotationListener != null) {
          annotationListener.onEditAnnotation(id);
        }
      }

      @Override
      @Deprecated
      public final void onDeleteAnnotation(String id) {
        if (annotationListener != null) {
          annotationListener.onDeleteAnnotation(id);
        }
      }

    }

    /*
     * === Copy === Only forwards the copied text to the registered
     * listener.
     */
    private final class CopyBridge implements CopyTextControl.CopyTextListener {
      @Override
      public final void onCopyText(String copiedText) {
        // Only attached when includeAssets is false.
        if (copyListener != null) {
          copyListener.onCopyText(copiedText);
        }
      }
    }

    /*
     * === Graphical === Forwards rendering/selection callbacks.
     */
    private final class GraphicalBridge implements GraphicalCallbacks.GraphicalListener {

      @Override
      public final void onGraphicalData(String newGraphicalAnnotationId) {
        // Attached in both the full and the minimal reader, so drawing events reach this listener
        // in either mode.
        if (graphicalListener != null) {
          graphicalListener.onGraphicalData(newGraphicalAnnotationId);
        }
      }

      @Override
      public final void onGraphicalSelection(String[] selection) {
        if (graphicalListener != null) {
          graphicalListener.onGraphicalSelection(selection);
        }
      }

      @Override
      public final void onCanvasCreated(String data) {
        if (graphicalListener != null) {
          graphicalListener.onCanvasCreated(data);
        }
      }

    }

    /*
     * === PDF === Forwards PDF callbacks.
     */
    private final class PdfBridge implements PdfCallbacks.PdfListener {
      @Override
      public final void onOpenPdf(String href) {
        // The href is forwarded as given; opening the PDF is left to the listener.
        if (pdfListener != null) {
          pdfListener.onOpenPdf(href);
        }
      }
    }

    /*
     * === Resources === Forwards resource-related callbacks (open
     * resource/external/audio).
     */
    private final class ResourceBridge implements ResourceCallbacks.ResourceListener {

      @Override
      public final void onOpenResource(String title, String href) {
        // Resource events are attached only for the full reader.
        if (resourceListener != null) {
          resourceListener.onOpenResource(title, href);
        }
      }

      @Override
      public final void onOpenExternalResource(String href) {
        if (resourceListener != null) {
          resourceListener.onOpenExternalResource(href);
        }
      }

      @Override
      public final void onOpenAudio(String title, boolean value, String href,
                                    String JSONData) {
        // All four arguments, including the JSON data, are passed through unchanged.
        if (resourceListener != null) {
          resourceListener.onOpenAudio(title, value, href, JSONData);
        }
      }
    }

    /*
     * === Widget === Handles widget toggle callbacks.
     */
    private final class WidgetToggleBridge implements WidgetCallbacks.WidgetToggleListener {

      @Override
      public final void onWidgetToggled(boolean toggled) {
        // The toggled state comes from the page; toggleWidgetSource triggers it from the app side.
        if (toggleListener != null) {
          toggleListener.onWidgetToggled(toggled);
        }
      }

    }

    /*
     * === Widget Form === Handles widget save form callback.
     */
    private final class WidgetFormBridge implements WidgetFormControl.WidgetFormListener {

      @Override
      public final void onSaveWidgetForm(String guid) {
        // The form bridge is attached in loadReader whatever includeAssets is, but not in
        // loadMinimalReader.
        if (formListener != null) {
          formListener.onSaveWidgetForm(guid);
        }
      }

    }

  }

  /**
   * Binding for an article page: one ArticleCallbacks object built around the fragment serves as
   * the JavaScript interface, and an article script controller receives the drawing and layout
   * commands. loadArticle must run first, because readerBridge and readerView stay null until
   * then.
   */
  public static final class ArticleBridge implements GraphicalAnnotationController {

    final ReaderManager owner;
    /**
     * Page to open, if set; getStartPage falls back to the first spine item when this is null.
     */
    OpenPageRequest spineItem;

    fr.pelnodex.pubreader.reader.script.ArticleBridge readerView;

    private ArticleCallbacks readerBridge;
    private ReaderSettings layout;

    public static ArticleBridge create(ReaderManager owner) {
      return new ArticleBridge(owner);
    }

    private ArticleBridge(ReaderManager owner) {
      this.owner = owner;
    }

    public final ReaderManager getOwner() {
      return owner;
    }

    public final fr.pelnodex.pubreader.reader.script.ArticleBridge loadArticle(EpubWebView webView,
                                                                            Activity activity,
                                                                            ArticleFragment articleFragment,
                                                                            List<String> hrefsNestedArticle) {
      // The callbacks are bound to the fragment given here, and a later loadArticle replaces them
      // along with their listeners.
      this.readerBridge = new ArticleCallbacks(articleFragment);

      // The WebViewClient receives the nested-article hrefs together with the publication, so
      // owner's publication must be loaded first.
      webView.setWebViewClient(new ArticleWebViewClient(this, activity, webView, owner.getPublication(), hrefsNestedArticle));
      webView.addJavascriptInterface(this.readerBridge, "LauncherUI");

      // Created before the page finishes loading, in the same way as the reader's controller.
      readerView = new fr.pelnodex.pubreader.reader.script.ArticleBridge(new EpubUrlLoader(this, webView));

      /*
       * Load the URL. Asynchronous operation.
       */
      webView.loadUrl("file:///android_asset/pubreader-html/pelnodex_pubreader_article.html");
      // The article page is read from bundled assets, not from the local server.
      return readerView;
    }

    @Override
    public final void setOpacityListener(GraphicalCallbacks.OpacityListener listener) {
      // Goes to the ArticleCallbacks object, so it needs loadArticle to have run.
      this.readerBridge.setOpacityListener(listener);
    }

    @Override
    public final void setOpacityListener() {
      this.readerBridge.setOpacityListener(null);
    }

    @Override
    public final void setEditionMode(boolean on) {
      // As in the reader, the selection is cleared after the mode changes.
      this.readerView.setEditionMode(on);
      this.readerView.clearSelection();
    }

    @Override
    public final void toggleCanvasVisibility() {
      this.readerView.toggleCanvasVisibility();
    }

    public final void saveGraphicalData(String idRef) {
      readerView.saveGraphicalData(idRef);
    }

    @Override
    public final void loadGraphicalData(String sid, String json) {
      this.readerView.loadGraphicalData(sid, json);
    }

    @Override
    public final void deleteAll() {
      this.readerView.deleteAll();
    }

    @Override
    public final void deleteSelection() {
      this.readerView.deleteSelection();
    }

    @Override
    public final void setSelectionMode() {
      this.readerView.setSelectionMode();
    }

    @Override
    public final void setFreeMode() {
      this.readerView.setFreeMode();
    }

    @Override
    public final void setHighlightMode() {
      this.readerView.setHighlightMode();
    }

    @Override
    public final void setRectangleMode() {
      this.readerView.setRectangleMode();
    }

    @Override
    public final void setCircleMode() {
      this.readerView.setCircleMode();
    }

    @Override
    public final void setLineMode() {
      this.readerView.setLineMode();
    }

    @Override
    public final void setTextMode() {
      this.readerView.setTextMode();
    }

    @Override
    public final void setColor(String color) {
      this.readerView.setColor(color);
    }

    @Override
    public final void setStrokeWidth(String width) {
      this.readerView.setStrokeWidth(width);
    }

    @Override
    public final void setDash(boolean dash) {
      this.readerView.setDash(dash);
    }

    @Override
    public final void setAlpha(float alpha) {
      this.readerView.setAlpha(alpha);
    }

    @Override
    public final void setArrowMode(String mode) {
      this.readerView.setArrowMode(mode);
    }

    @Override
    public final void setFill(boolean fill) {
      this.readerView.setFill(fill);
    }

    @Override
    public final void setTextWidth(String width) {
      this.readerView.setTextWidth(width);
    }

    @Override
    public final void toggleBold() {
      this.readerView.toggleBold();
    }

    @Override
    public final void toggleItalic() {
      this.readerView.toggleItalic();
    }

    @Override
    public final void toggleUnderline() {
      this.readerView.toggleUnderline();
    }

    @Override
    public final void requestOpacity() {
      this.readerView.requestOpacity();
    }

    @Override
    public final void clearSelection() {
      this.readerView.clearSelection();
    }

    /**
     * The graphical listener lives on the callbacks object, so it is lost when loadArticle runs
     * again and must then be set anew.
     */
    public final void setGraphicalListener(GraphicalCallback fragment) {
      this.readerBridge.setGraphicalListener(fragment);
    }

    public final void setSpineItem(OpenPageRequest spineItem) {
      this.spineItem = spineItem;
    }

    /**
     * Lazily creates the same default as the reader: automatic spread and scroll, font size 100,
     * line height 20.
     */
    public final ReaderSettings getLayout() {
      if (layout == null) {
        return layout = new ReaderSettings(ReaderSettings.SpreadType.AUTO,
                                           ReaderSettings.ScrollMode.AUTO, 100, 20);
      }
      return layout;
    }

    /**
     * Unlike the reader's public version, there is no null check; only the font methods call it,
     * always with a new object.
     */
    private void applyLayout(ReaderSettings format) {
      this.layout = format;
      this.readerView.updateSettings(format);
    }

    /**
     * Same rule as the reader's font step. Example: 125 becomes 150 with line height (1.5 + 1) *
     * 20 = 50.
     */
    public final int increaseFontSize() {
      int fontSize = layout.getFontSize();
      fontSize = (int) MathUtils.clamp((fontSize + 25), 20.0F, 380.0F);
      /* calculate a new line height */
      int lineHeight = (int) (((fontSize / 100f) + 1) * 20f);
      applyLayout(new ReaderSettings(layout.getSpreadType(), layout.getScrollMode(), fontSize, lineHeight));
      return fontSize;
    }

    /**
     * Example: 50 becomes 25 with line height (0.25 + 1) * 20 = 25; sizes never drop below 20.
     */
    public final int decreaseFontSize() {
      int fontSize = layout.getFontSize();
      fontSize = (int) MathUtils.clamp((fontSize - 25), 20.0F, 380.0F);
      /* calculate a new line height */
      int lineHeight = (int) (((fontSize / 100f) + 1) * 20f);
      applyLayout(new ReaderSettings(layout.getSpreadType(), layout.getScrollMode(), fontSize, lineHeight));
      return fontSize;
    }

    /*
     * Falls back to the first spine item of the publication when no spine
     * item has been set.
     */
    static OpenPageRequest getStartPage(ArticleBridge bridge) {
      // Uses the spine item given to setSpineItem when present; otherwise the fallback reads spine
      // item 0, which requires a loaded publication with a non-empty spine.
      OpenPageRequest spine = bridge.spineItem;
      if (spine != null) {
        return spine;
      }
      return OpenPageRequest.fromIdRef(((SpineItem) bridge.owner.getPublication().getPackage()
          .getSpineItems().get(0)).getIdRef());
    }

  }

}
