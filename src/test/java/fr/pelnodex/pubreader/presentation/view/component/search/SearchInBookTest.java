/*
 * Tests searching a downloaded book in the reader under Robolectric. setUp starts the back-office
 * server, installs the test book and rewrites its second chapter on disk and on the server as
 * twelve copies of one sentence, then stores the book for USER. Each test either writes the index
 * file directly through openSearch or drives its download. It then opens the reader, reports a
 * pagination so the toolbar menu is built, and types, submits or taps in the search view taken
 * from the menu. openReader sets the controller, reader and webView fields that menu(), paginate()
 * and sent() read, so it must run first. Suggestions, results and highlights arrive from
 * background work, so every check goes through Await.until or main looper idling.
 */
package fr.pelnodex.pubreader.presentation.view.component.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.DownloadService;
import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.SearchHit;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.EpubReaderFragment;
import fr.pelnodex.pubreader.reader.script.callback.ReaderBridge;
import fr.pelnodex.pubreader.storage.StorageUtils;
import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.testing.BackOffice;
import fr.pelnodex.pubreader.testing.DownloadManagerDriver;
import fr.pelnodex.pubreader.testing.ScriptLog;
import fr.pelnodex.pubreader.testing.StartedServices;
import fr.pelnodex.pubreader.testing.TestBook;
import stubserver.BackOfficeServer;
import stubserver.BookFiles;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/**
 * Search in a downloaded book (TestBook) in the reader, as the user types, submits and taps in the
 * search view. Its search-1.db is the one the stand-in server builds from the book's text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptLog.class)
public class SearchInBookTest {

    private static final String USER = "reader";
    private static final String BOOK = TestBook.ISBN;
    /** Twelve sentences, each naming "livre" once, far enough apart to make twelve results. */
    private static final String SENTENCE = "Un livre posé sur la table attend son lecteur. ";

    private Application app;
    private BackOfficeServer server;
    private stubserver.Book served;
    private ActivityController<ReaderActivity> controller;
    private WebView webView;
    private EpubReaderFragment reader;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackOffice.start(app);
        TestBook.install(app);
        StringBuilder text = new StringBuilder();
        // Twelve copies make twelve hits for "livre": a first page of ten and a load-more page of
        // two, as the tests expect (10, then 12).
        for (int i = 0; i < 12; i++) {
            text.append(SENTENCE);
        }
        // trim only drops the last sentence's trailing space, so every sentence still starts at a
        // multiple of SENTENCE.length(), which the offset in the tap test relies on.
        String chapter2 = text.toString().trim();
        // The book's second chapter holds that text, and the server's copy of the book too.
        Files.write(new File(StorageUtils.getResourcesDir(app, BOOK), "OEBPS/chapter2.xhtml").toPath(),
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Chapitre 2"
                        + "</title></head><body><h1>Chapitre 2</h1><p>" + chapter2 + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        served = server.addBook(BOOK, "Livre de test");
        // Whatever chapters addBook gave the served book are dropped, so the book and the index
        // BookFiles builds from it hold exactly these two chapters. The second is the same text as
        // the file written on disk.
        served.chapters.clear();
        served.chapters.add(new String[]{"Chapitre 1", TestBook.CHAPTER1_TEXT});
        served.chapters.add(new String[]{"Chapitre 2", chapter2});
        // Runs after the chapter is rewritten, so the stored book is the one with the repeated
        // text.
        TestBook.storeAsTheSyncDoes(app, USER);
    }

    @After
    public void tearDown() {
        // Only tests that opened the reader set controller, so the reader manager's server is
        // stopped just then; the back-office server is stopped after every test.
        if (controller != null) {
            ServiceLocator.getReaderManager().stopServer();
        }
        server.stop();
    }

    /** The index in place, as its download leaves it. */
    private void installIndex() throws Exception {
        // The index is built from served, so it must run after setUp has filled served.chapters.
        // It is written to the path the app reads the index from; openSearch calls it before
        // openReader so the search item is visible from the start.
        Files.write(StorageUtils.getSearchIndexFile(app, BOOK).toPath(), new BookFiles().build(served, BookFiles.INDEX));
    }

    @Test
    public void theSearchItemShowsOnceTheIndexDownloadSucceeds() {
        openReader();
        // With no index file yet, the reader hides the search item.
        assertFalse(searchItem().isVisible());

        // The index download, as the account sync starts it for a book without its index.
        DownloadManagerDriver downloads = new DownloadManagerDriver(app);
        // The index file is fetched from the server's files path for the book and saved where
        // installIndex would have written it.
        DownloadService.startIndexDownload(app, BOOK, Uri.parse(server.url() + "/files/books/" + BOOK + "/" + BookFiles.INDEX),
                Uri.fromFile(StorageUtils.getSearchIndexFile(app, BOOK)));
        // While polling, each round runs the services started so far and lets the driver complete
        // pending downloads; without these the download never finishes and the item stays hidden.
        Await.until("the search item", 20000, () -> searchItem().isVisible(),
                () -> StartedServices.run(app), downloads::completePending);
        SearchView search = open();
        submit(search, "livre");
        // Ten is a full first page of the twelve hits, which shows the downloaded index is the one
        // built from the rewritten chapter.
        Await.until("the results", 10000, () -> search.searchResultAdapter.getCount() == 10);
    }

    @Test
    public void typingAPrefixOffersTheWordsOfTheIndex() throws Exception {
        SearchView search = openSearch();
        type(search, "li");
        // Waiting here lets the index answer for "li" before the next character, so the later list
        // is filtered from words that have already arrived.
        awaitBackgroundTasks();
        // The drop-down lists, among the words the index offered, those starting with what is
        // typed now.
        type(search, "v");
        Await.until("the suggestions", 10000, () -> shown(search).contains("livre"));
        for (String word : shown(search)) {
            // Every word offered must match the whole typed prefix "liv", not only the "li" that
            // fetched them.
            assertTrue(word, word.startsWith("liv"));
        }
    }

    @Test
    public void submittingAWordListsItsResultsAndLoadMoreAddsTheNextPage() throws Exception {
        SearchView search = openSearch();
        submit(search, "livre");
        Await.until("the results", 10000, () -> search.searchResultAdapter.getCount() > 0);
        assertTrue(search.resultPopup.isShowing());
        // The count is awaited above zero first, then required to be exactly ten: the first page
        // holds ten of the twelve hits.
        assertEquals(10, search.searchResultAdapter.getCount());
        SearchHit first = search.searchResultAdapter.getItemAt(0);
        assertEquals("chapter2", first.getIdentifier());
        // The title holds the matched word wrapped in bold and emphasis markup, with the words
        // around it.
        assertTrue(first.getTitle(), first.getTitle().contains("Un <b><em>livre</em></b> posé"));
        // Each hit carries one location here, since every sentence names the word once.
        assertEquals(1, first.getItems().size());

        // The load-more button sits in the list's footer; clicking it asks for the next page.
        footer(search).findViewById(R.id.load_more_results_btn).performClick();
        // Ten from the first page plus the remaining two gives twelve.
        Await.until("the next page", 10000, () -> search.searchResultAdapter.getCount() == 12);
        // The first page stays, the next one follows it, and nothing more is offered.
        assertTrue(first == search.searchResultAdapter.getItemAt(0));
        assertTrue(search.searchResultAdapter.getItemAt(11).getTitle().contains("<b><em>livre</em></b>"));
        // With all twelve hits shown, the load-more footer is removed.
        assertEquals(0, list(search).getFooterViewsCount());
    }

    @Test
    public void aWordNotInTheBookSaysSoAndAnEmptyQueryDoesNothing() throws Exception {
        SearchView search = openSearch();
        submit(search, "   ");
        // A blank query starts nothing that could open the popup; waiting for background tasks
        // first makes the absence of the popup meaningful.
        awaitBackgroundTasks();
        assertFalse(search.resultPopup.isShowing());

        submit(search, "dragon");
        // The popup's content view is looked up before the answer arrives and is then polled for
        // the no-result message.
        View noResult = search.resultPopup.getContentView().findViewById(R.id.no_result_tv);
        Await.until("the answer", 10000, () -> noResult.getVisibility() == View.VISIBLE);
        assertTrue(search.resultPopup.isShowing());
        assertEquals(0, search.searchResultAdapter.getCount());
        // No hits means no load-more footer either.
        assertEquals(0, list(search).getFooterViewsCount());
    }

    @Test
    public void tappingAResultOpensItsPageHighlightsItAndClosesTheSearch() throws Exception {
        SearchView search = openSearch();
        // While the search view is open, the other menu item is hidden.
        assertFalse(otherItem().isVisible());
        submit(search, "livre");
        Await.until("the results", 10000, () -> search.searchResultAdapter.getCount() > 0);
        // Index 3 is the fourth hit, which falls in the fourth sentence of the paragraph.
        SearchHit hit = search.searchResultAdapter.getItemAt(3);
        // The hit's place in the chapter's paragraph, counted in characters (the text before it
        // holds accented letters).
        int start = 3 * SENTENCE.length() + 3;
        assertEquals("/4/4,/1:" + start + ",/1:" + (start + 5), hit.getFirstItem());
        // The log is cleared so that sent() only sees calls made after the tap.
        ScriptLog.of(webView).clear();

        list(search).performItemClick(null, 3, 3);
        // Runs the work the click posted to the main thread before the calls and the popup are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The page is told to open chapter2 at the hit's first location, passed as a JSON-quoted
        // string.
        assertTrue(sent("ReadiumSDK.reader.openSpineItemElementCfi(\"chapter2\"," + JSONObject.quote(hit.getFirstItem()) + ")"));
        assertFalse(search.resultPopup.isShowing());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_button).getVisibility());
        settleMenu();
        // Once the menu is rebuilt with the search closed, the other item shows again.
        assertTrue(otherItem().isVisible());
        // The page reports the chapter open: the hit is marked on it.
        paginate("chapter2", 1);
        Await.until("the highlight", 5000,
                () -> sent("ReadiumSDK.search.addSearchResult(\"chapter2\", " + new JSONArray(hit.getItems()) + ")"));
    }

    /** Opens the reader on the book and waits for its page to be loaded and paginated. */
    private void openReader() {
        controller = TestBook.openReader(app, USER);
        reader = TestBook.readerPage(controller);
        webView = (WebView) reader.getView().findViewById(R.id.webview);
        // The reader gets its first pagination for chapter1 at index 0, so the menu is built
        // before any test reads it.
        paginate("chapter1", 0);
    }

    /** Plays the page's part: it reports the chapter it shows. */
    private void paginate(String idref, int index) {
        // The bridge the web view exposes under "LauncherUI" receives the page's calls; calling it
        // directly plays the page's side.
        ReaderBridge page = (ReaderBridge) shadowOf(webView).getJavascriptInterface("LauncherUI");
        // One open page of a three-item spine, for the given chapter and spine index, on its only
        // page.
        page.onPaginationChanged("{\"isFixedLayout\":false,\"spineItemCount\":3,\"openPages\":[{\"idref\":\"" + idref
                + "\",\"spineItemIndex\":" + index + ",\"spineItemPageIndex\":0,\"spineItemPageCount\":1}]}");
        // The wait lasts until the reader has parsed the report and its first entry names this
        // chapter, so later menu checks see the new page.
        Await.until("the pagination", 5000, () -> reader.getPagination() != null
                && idref.equals(reader.getPagination().getEntries().get(0).getIdRef()));
        settleMenu();
    }

    /** Lets the options menu be rebuilt (the reader rebuilds it, search view included, on each page change). */
    private static void settleMenu() {
        // Advances the main looper by a second of virtual time, so work it posted, delayed or not,
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Menu menu() {
        return ((Toolbar) controller.get().findViewById(R.id.reader_toolbar)).getMenu();
    }

    private MenuItem searchItem() {
        return menu().findItem(R.id.action_search);
    }

    private MenuItem otherItem() {
        return menu().findItem(R.id.action_add_to_slideshow);
    }

    /** Puts the index in place, opens the reader and taps the search button. */
    private SearchView openSearch() throws Exception {
        installIndex();
        openReader();
        // With the index already in place when the reader opens, the search item must show.
        assertTrue(searchItem().isVisible());
        return open();
    }

    /** Taps the search button; the reader rebuilds its menu, with the search view open. */
    private SearchView open() {
        searchItem().getActionView().findViewById(R.id.search_button).performClick();
        settleMenu();
        // The action view is fetched again after the rebuild rather than kept from before the
        // click.
        SearchView search = (SearchView) searchItem().getActionView();
        assertTrue("the search view in the tool bar", search.isShown());
        return search;
    }

    /** Types the text at the cursor, one character at a time. */
    private static void type(SearchView search, String text) {
        for (char c : text.toCharArray()) {
            // Each character is inserted at the cursor as a separate edit, so the view sees every
            // keystroke as typing would produce it.
            search.queryEditText.getText().insert(search.queryEditText.getSelectionEnd(), String.valueOf(c));
        }
    }

    /** Replaces the query with the text and presses the keyboard's search key. */
    private static void submit(SearchView search, String text) {
        // The earlier query is cleared first, so the text replaces it instead of being appended.
        search.queryEditText.setText("");
        type(search, text);
        // Sends the editor the same action the keyboard's search key would.
        search.queryEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Waits for the app's AsyncTasks started so far, and their results on the main thread. */
    private static void awaitBackgroundTasks() {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this latch counts down only after every task
        // queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        Await.until("the background tasks", 10000, () -> done.getCount() == 0);
        // The tasks' results are posted to the main thread; idling runs them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The suggestions the drop-down lists now. */
    private static List<String> shown(SearchView search) {
        ListAdapter adapter = search.queryEditText.getAdapter();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            words.add(adapter.getItem(i).toString());
        }
        return words;
    }

    private static ListView list(SearchView search) {
        return (ListView) search.resultPopup.getContentView().findViewById(R.id.search_result_list);
    }

    /** The result list's last footer view. */
    private static View footer(SearchView search) {
        ListAdapter adapter = list(search).getAdapter();
        // The list's adapter includes the footers, so its last position is the last footer view.
        return adapter.getView(adapter.getCount() - 1, null, list(search));
    }

    /** Whether the app sent the page that call since the last check. */
    private boolean sent(String call) {
        return ScriptLog.sent(webView, call);
    }
}
