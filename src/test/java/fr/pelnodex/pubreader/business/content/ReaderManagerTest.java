/*
 * Drives ReaderManager under Robolectric as the reader screens do: setBook then loadContent loads
 * an installed test book and starts a local HTTP server on a fixed port, which the test queries
 * with plain HttpURLConnection requests. The reader bridge and the article bridge are checked by
 * loading a WebView, firing the page-finished callback by hand and reading the javascript: URLs
 * they load. The test also calls the JavaScript interface objects they register directly. Every
 * test stops the server afterwards.
 */
package fr.pelnodex.pubreader.business.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.presentation.view.component.webview.EpubWebView;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.ArticleFragment;
import fr.pelnodex.pubreader.reader.BookData;
import fr.pelnodex.pubreader.reader.LocalServer;
import fr.pelnodex.pubreader.reader.OpenPageRequest;
import fr.pelnodex.pubreader.reader.script.ArticleBridge;
import fr.pelnodex.pubreader.reader.script.callback.BookOpener;
import fr.pelnodex.pubreader.reader.script.callback.ReaderBridge;
import fr.pelnodex.pubreader.reader.script.callback.ReaderNavigation;
import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.testing.TestBook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.readium.sdk.android.Package;
import org.readium.sdk.android.SpineItem;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The reader engine as ReaderActivity and its fragments drive it: loading a downloaded book with
 * its local server, the reader page's bridge and the article bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderManagerTest {

    /**
     * Root of the local server: book files are served under their paths in the package, reader
     * scripts and pages under their own folders.
     */
    private static final String ROOT = "http://127.0.0.1:" + LocalServer.PORT + "/";

    private Activity activity;
    private ReaderManager manager;
    /**
     * Filled by the load callback together with loaded; either one being set means loading has
     * ended.
     */
    private final List<String> errors = new ArrayList<>();
    private BookData loaded;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new ReaderManager(activity);
    }

    @After
    public void tearDown() {
        // The port is a constant, so the server is stopped after every test before the next test
        // starts its own.
        manager.stopServer();
    }

    /** Loads the book as ReaderActivity does: setBook, then loadContent with the listener. */
    private void load(Book book) {
        manager.setBook(book);
        manager.loadContent(new ReaderManager.LoadCallback() {
            @Override
            public void onLoaded(BookData publication) {
                loaded = publication;
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                errors.add(statusCode + " " + errorMessage);
            }
        });
        // Either callback ends the wait; a load that reports neither fails after ten seconds.
        Await.until("book load", 10000, () -> loaded != null || !errors.isEmpty());
    }

    @Test
    public void loadsDownloadedBookAndServesItsFiles() throws Exception {
        load(TestBook.install(activity));

        Package pkg = loaded.getPackage();
        List<String> idRefs = new ArrayList<>();
        for (SpineItem item : pkg.getSpineItems()) {
            idRefs.add(item.getIdRef());
        }
        // The spine keeps the test book's order, with the notes item outside the linear reading
        // order.
        assertEquals(Arrays.asList("chapter1", "chapter2", "notes"), idRefs);
        assertFalse(pkg.getSpineItem("notes").isLinear());
        NavigationElement chapter1 = pkg.getTableOfContents().getChildren().get(0);
        assertEquals("Chapitre 1", chapter1.getTitle());
        assertEquals("Section 1.2", chapter1.getChildren().get(0).getTitle());
        assertEquals("2", pkg.getPageList().getChildren().get(2).getTitle());
        // isReady is true after this successful load; the missing-book test shows it stays false
        // after an error.
        assertTrue(manager.isReady());

        // A spine item's page: decrypted, with the reading-system scripts injected.
        String page = new String(get(ROOT + "OEBPS/chapter1.xhtml", null, 200, "application/xhtml+xml"), StandardCharsets.UTF_8);
        assertTrue(page, page.contains(TestBook.CHAPTER1_TEXT));
        assertTrue(page, page.contains("/1/readium_epubReadingSystem_inject.js"));
        String script = new String(get(ROOT + "1/readium_epubReadingSystem_inject.js", null, 200, "text/javascript"), StandardCharsets.UTF_8);
        assertTrue(script, script.contains("readium_set_epubReadingSystem("));
        // An image, whole and as a byte range (as media players ask for it).
        assertArrayEquals(TestBook.FIGURE, get(ROOT + "OEBPS/images/figure.png", null, 200, "image/png"));
        // The Range header's end is inclusive, so bytes=4-7 asks for 4 bytes, which is
        // copyOfRange(4, 8) with its exclusive end, answered with 206 Partial Content.
        assertArrayEquals(Arrays.copyOfRange(TestBook.FIGURE, 4, 8), get(ROOT + "OEBPS/images/figure.png", "bytes=4-7", 206, "image/png"));
        get(ROOT + "OEBPS/missing.xhtml", null, 404, null);
        get(ROOT + "pubreader-html/pelnodex_pubreader_reader.html", null, 200, "text/html");

        manager.stopServer();
        // After stopServer the connection itself must fail.
        try {
            get(ROOT + "OEBPS/chapter1.xhtml", null, 200, null);
            fail("the server still answers after stopServer");
        } catch (IOException expected) {
            // connection refused
        }
    }

    @Test
    public void reportsMissingBookAsNotFound() throws Exception {
        // A book that was never installed, so loading reports 404 through onError.
        Book book = new Book("absent");
        book.setIsbn("absent");
        load(book);

        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).startsWith("404 "));
        assertFalse(manager.isReady());
    }

    @Test
    public void readerPageBridge() throws Exception {
        load(TestBook.install(activity));
        WebView webView = new WebView(activity);
        // The bridge drives the reader page: it loads READER_URL, then, once the page has
        // finished, sends openBook with the settings and the first page.
        ReaderManager.ReaderBridge controller = ReaderManager.ReaderBridge.create(manager);
        List<String> events = new ArrayList<>();
        controller.setReaderListener(new StateRecorder(events));
        controller.setPageListener(new PageRecorder(events));

        controller.loadReader(webView, activity);
        assertEquals(ReaderManager.READER_URL, shadowOf(webView).getLastLoadedUrl());

        // The page has loaded: the book is opened at its first page with the current settings.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ReaderManager.READER_URL);
        String openBook = shadowOf(webView).getLastLoadedUrl();
        assertTrue(openBook, openBook.startsWith("javascript:") && openBook.contains("ReadiumSDK.reader.openBook("));
        assertTrue(openBook, openBook.contains("\"openPageRequest\":{\"idref\":\"chapter1\""));
        assertTrue(openBook, openBook.contains("\"fontSize\":100"));
        // The notes item appears in the openBook data as well, although it is not linear.
        assertTrue(openBook, openBook.contains("\"idref\":\"notes\""));

        // The page's JavaScript reaches the app through the interface registered as LauncherUI;
        // calling it directly plays the part of calls from the page.
        ReaderBridge page = (ReaderBridge) shadowOf(webView).getJavascriptInterface("LauncherUI");
        page.onReaderInitialized();
        page.onPaginationChanged(pagination("chapter1", 0, 0));
        page.onPaginationChanged(pagination("chapter2", 1, 3));
        // Each call reaches the listeners in order; PageRecorder names a pagination after the
        // chapter found in its JSON.
        assertEquals(Arrays.asList("initialized", "pagination chapter1", "pagination chapter2"), events);
        // The position before the last change can be reopened.
        OpenPageRequest previous = controller.getPositionTracker().getCurrentItem();
        assertEquals("chapter1", previous.idRef);
        controller.openPreviousPosition();
        assertTrue(shadowOf(webView).getLastLoadedUrl(),
                shadowOf(webView).getLastLoadedUrl().contains("ReadiumSDK.reader.openSpineItemPage(\"chapter1\", 0)"));

        int size = 0;
        // Starting from 100, twenty increases must end at 380 and twenty decreases at 20, each
        // change sent to the page through updateSettings.
        for (int i = 0; i < 20; i++) {
            size = controller.increaseFontSize();
        }
        assertEquals(380, size);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("ReadiumSDK.reader.updateSettings({"));
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("\"fontSize\":380"));
        for (int i = 0; i < 20; i++) {
            size = controller.decreaseFontSize();
        }
        assertEquals(20, size);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("\"fontSize\":20"));
    }

    @Test
    public void articleBridgeOpensNonLinearItem() throws Exception {
        load(TestBook.install(activity));
        EpubWebView webView = new EpubWebView(activity);
        ReaderManager.ArticleBridge controller = ReaderManager.ArticleBridge.create(manager);
        // The article view is opened on the non-linear notes item.
        controller.setSpineItem(OpenPageRequest.fromIdRef("notes"));

        // The list passed here becomes the navigation array of the init call.
        ArticleBridge article = controller.loadArticle(webView, activity, new ArticleFragment(), Arrays.asList("chapter1.xhtml"));
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/pubreader-html/pelnodex_pubreader_article.html", url);

        // Firing page finished makes the bridge call ReadiumSDK.article.init with the item and the
        // navigation.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        String init = shadowOf(webView).getLastLoadedUrl();
        assertTrue(init, init.contains("ReadiumSDK.article.init("));
        assertTrue(init, init.contains("\"idref\":\"notes\""));
        assertTrue(init, init.contains("\"navigation\":[\"chapter1.xhtml\"]"));

        // Each article move is sent as a javascript: call on the same WebView.
        article.openArticleRight();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("ReadiumSDK.article.openArticleRight()"));
        article.openArticleLeft();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("ReadiumSDK.article.openArticleLeft()"));
    }

    /**
     * Builds the pagination JSON the page sends: one open page with its spine index and page
     * index, among three spine items.
     */
    private static String pagination(String idRef, int spineIndex, int pageIndex) {
        return "{\"isFixedLayout\":false,\"spineItemCount\":3,\"openPages\":[{\"idref\":\"" + idRef
                + "\",\"spineItemIndex\":" + spineIndex + ",\"spineItemPageIndex\":" + pageIndex + "}]}";
    }

    /** GETs url (with an optional Range header), checks the status and type, returns the body. */
    private static byte[] get(String url, String range, int status, String type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        // The URL is the message, so a failing check names the request.
        assertEquals(url, status, connection.getResponseCode());
        if (type != null) {
            assertEquals(url, type, connection.getContentType());
        }
        // Error responses return null without reading, since HttpURLConnection throws from
        // getInputStream for them.
        if (status >= 400) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until end of stream in 4 KB chunks.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Records only initialization; the other reader states are ignored.
     */
    private static final class StateRecorder implements BookOpener.ReaderStateListener {
        final List<String> events;

        StateRecorder(List<String> events) {
            this.events = events;
        }

        @Override
        public void onReaderInitialized() {
            events.add("initialized");
        }

        @Override
        public void onContentLoadStart() {
        }

        @Override
        public void onContentLoaded() {
        }

        @Override
        public void onPageLoaded() {
        }

        @Override
        public void onSettingsApplied() {
        }
    }

    private static final class PageRecorder implements ReaderNavigation.ReaderListener {
        final List<String> events;

        PageRecorder(List<String> events) {
            this.events = events;
        }

        @Override
        public void onPaginationChanged(String jsonData) {
            // Any JSON without chapter1 counts as chapter2, which covers the two calls this test
            // makes.
            events.add("pagination " + (jsonData.contains("chapter1") ? "chapter1" : "chapter2"));
        }

        @Override
        public void onOpenPage(String page) {
        }

        @Override
        public void onOpenArticle(String idRef) {
        }

        @Override
        public void onLastOpenPageBookmark(String jsonData) {
        }

        @Override
        public void onNearestSrcHrefFound(String srcHref) {
        }

        @Override
        public void onNearestAnchorFound(String anchor) {
        }
    }
}
