/*
 * Exercises the reader screen, opened through Navigator from a bare activity on the test book,
 * with persistence reset, the service locator reinitialised and no active network. The page runs
 * no JavaScript, so each test reads the javascript: URL last loaded into the WebView to see what
 * the reader sent. It feeds the page's replies through the LauncherUI bridge. Every Navigator call
 * must be followed by openStartedReader. That method replays the started intent, waits for the
 * reader and drawer fragments, and fires onPageFinished on the reader URL, after which the
 * reader's calls reach the page. showPage then reports a current spine item for the tests that
 * need one.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.ReaderManager;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.presentation.navigation.Navigator;
import fr.pelnodex.pubreader.presentation.view.component.MultiSelectSpinner;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.ArticleFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.ResourceTableFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.TableOfContentsFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.ThumbnailListFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.AddSlideshowSlideFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.ResourceOptionsDialogFragment;
import fr.pelnodex.pubreader.reader.script.callback.ReaderBridge;
import fr.pelnodex.pubreader.storage.AccountPrefs;
import fr.pelnodex.pubreader.storage.StorageUtils;
import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.testing.Persistence;
import fr.pelnodex.pubreader.testing.TestBook;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader screen, opened from the shelf's Navigator on a downloaded book. The reader page runs
 * no JavaScript here: the test reads the javascript: URLs the reader loads, and calls the page's
 * LauncherUI methods as the page would.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderScreenTest {

    private static final String USER = "reader";
    private static final String BOOK = TestBook.ISBN;
    /**
     * JSON for onPaginationChanged: a reflowable three-item spine with one open page, filled in by
     * String.format. For example, ("chapter2", 1) gives idref chapter2 at spineItemIndex 1, page
     * 0.
     */
    private static final String PAGE = "{\"isFixedLayout\":false,\"spineItemCount\":3,"
            + "\"openPages\":[{\"idref\":\"%s\",\"spineItemIndex\":%d,\"spineItemPageIndex\":0}]}";

    private Application app;
    /** The screen the shelf's Navigator opens the reader from. */
    private android.app.Activity shelf;
    private ActivityController<ReaderActivity> controller;
    private ReaderActivity activity;
    private WebView page;
    private ReaderBridge launcher;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage is reset before ServiceLocator.init, and the book is installed and stored for
        // USER only after that.
        Persistence.reset();
        ServiceLocator.init(app);
        TestBook.install(app);
        TestBook.storeAsTheSyncDoes(app, USER);
        // Offline, the reader does not wait on a sync before it shows the book.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A plain activity acts as the shelf: Navigator starts the reader from it, and the test
        // reads the started intent from its shadow.
        shelf = Robolectric.buildActivity(android.app.Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Tests that reopen the reader destroy each earlier controller themselves; this closes the
        // last one, which the field still holds.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts the activity the shelf asked for, and loads the reader page as the WebView would. */
    private void openStartedReader() {
        openStartedReader(null);
    }

    /** Opens the reader that the app started, turned to the configuration given while it loads. */
    private void openStartedReader(Configuration whileLoading) {
        // Takes the next started intent, so each call to this method needs its own Navigator call
        // first.
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(ReaderActivity.class, intent);
        if (whileLoading != null) {
            // The lifecycle is walked by hand so the configuration change falls between create and
            // start, while the book is still loading.
            controller.create().configurationChange(whileLoading).start().postCreate(null).resume().visible();
        } else {
            controller.setup();
        }
        activity = controller.get();
        // The reader and drawer fragments appear asynchronously. Both views must exist before the
        // WebView or the drawer's children can be looked up.
        Await.until("the reader", 10000, () -> activity.readerFragment != null && activity.readerFragment.getView() != null
                && activity.drawerFragment != null && activity.drawerFragment.getView() != null);
        page = activity.readerFragment.getView().findViewById(R.id.webview);
        launcher = (ReaderBridge) shadowOf(page).getJavascriptInterface("LauncherUI");
        // The shadow WebView loads no page, so the page-finished callback is fired by hand with
        // the reader URL. After it, the openBook call can be seen in sent().
        shadowOf(page).getWebViewClient().onPageFinished(page, ReaderManager.READER_URL);
    }

    private String sent() {
        // Only the last loaded URL is kept, so each check must follow directly the action that
        // sends it.
        return shadowOf(page).getLastLoadedUrl();
    }

    /** The page reports the spine item it shows, as it does after each page turn. */
    private void showPage(String idRef, int spineIndex) {
        launcher.onPaginationChanged(String.format(PAGE, idRef, spineIndex));
        // Idling runs whatever the reader posts to the main thread in answer to the new position.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheBookAtItsStartAtTheSavedPositionAndAtAPageLabel() {
        Navigator.openBookReader(BOOK, USER, shelf);
        openStartedReader();
        assertEquals("Livre de test", ((TextView) activity.customView.findViewById(R.id.action_bar_custom_title)).getText().toString());
        // sent() is also the assertion's message, so a failure shows what the page received.
        assertTrue(sent(), sent().contains("ReadiumSDK.reader.openBook(") && sent().contains("\"idref\":\"chapter1\""));

        // After a page change the reader asks the page where it is, and keeps the answer.
        showPage("chapter2", 1);
        // The page's answer to the reader's bookmark request. After reopening, contentCFI comes
        // back as elementCfi, with its slashes escaped as in JSON.
        launcher.onLastOpenPageBookmark("{\"idref\":\"chapter2\",\"contentCFI\":\"/4/2\"}");
        controller.pause().stop().destroy();
        Navigator.openBookReader(BOOK, USER, shelf);
        openStartedReader();
        assertTrue(sent(), sent().contains("\"idref\":\"chapter2\"") && sent().contains("\"elementCfi\":\"\\/4\\/2\""));
        controller.pause().stop().destroy();

        // At a page label, with the screen turned while the book loads.
        Configuration turned = new Configuration(app.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The page label "2" leads to chapter2.xhtml#p2, the same target the go-to-page field
        // reaches in the drawer test.
        Navigator.openBookReaderWithTitles(BOOK, USER, "", "2", "", shelf);
        openStartedReader(turned);
        assertTrue(sent(), sent().contains("\"contentRefUrl\":\"chapter2.xhtml#p2\""));
    }

    @Test
    public void turnsPagesBySwipeAndByThePageController() {
        Navigator.openBookReader(BOOK, USER, shelf);
        openStartedReader();
        showPage("chapter1", 0);

        // A finger going from right to left brings in the page on the right.
        swipe(600, 200);
        assertTrue(sent(), sent().contains("ReadiumSDK.reader.openPageRight()"));
        swipe(200, 600);
        assertTrue(sent(), sent().contains("ReadiumSDK.reader.openPageLeft()"));

        // The page controller's onPrevious sends openPageRight, as the right-to-left swipe did,
        // and onNext sends openPageLeft, as the left-to-right swipe did.
        activity.onPrevious();
        assertTrue(sent(), sent().contains("ReadiumSDK.reader.openPageRight()"));
        activity.onNext();
        assertTrue(sent(), sent().contains("ReadiumSDK.reader.openPageLeft()"));
    }

    private void swipe(float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        // Three events over 40 ms at y = 300, passing through the midpoint: from 600 to 200 the
        // move lands at 400.
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void drawerOpensTheContentsPagesAndGoToPage() throws Exception {
        File thumbnails = StorageUtils.getThumbnailsDir(app, BOOK);
        thumbnails.mkdirs();
        // An empty 1.jpg is created so the page list has a thumbnail to show.
        new FileOutputStream(new File(thumbnails, "1.jpg")).close();
        Navigator.openBookReader(BOOK, USER, shelf);
        openStartedReader();
        showPage("chapter1", 0);

        ListView toc = child(TableOfContentsFragment.class).getView().findViewById(R.id.navigation_table_listview);
        // The table of contents has three entries; position 1 opens chapter1.xhtml#s2 by content
        // URL.
        assertEquals(3, toc.getAdapter().getCount());
        toc.performItemClick(toc, 1, 1);
        assertTrue(sent(), sent().contains("openContentUrl(\"chapter1.xhtml#s2\""));

        EditText gotoPage = activity.drawerFragment.getView().findViewById(R.id.goto_folio_edt);
        gotoPage.setText("2");
        // The field takes page labels, Roman ones included: 2 goes to chapter2.xhtml#p2 and i to
        // chapter1.xhtml#p0. The test expects iv to match no page, so a toast shows the error.
        gotoPage.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue(sent(), sent().contains("openContentUrl(\"chapter2.xhtml#p2\""));
        gotoPage.setText("i");
        gotoPage.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue(sent(), sent().contains("openContentUrl(\"chapter1.xhtml#p0\""));
        gotoPage.setText("iv");
        gotoPage.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(app.getString(R.string.reader_toc_toolbar_gotopage_error), ShadowToast.getTextOfLatestToast());

        activity.drawerFragment.getView().findViewById(R.id.show_page_list_bar_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView pages = child(ThumbnailListFragment.class).getView().findViewById(R.id.thumbnails_gridview);
        assertTrue(pages.getAdapter().getCount() > 0);
        // The right-hand thumbnail in the first row opens a spine item page.
        pages.getAdapter().getView(0, null, pages).findViewById(R.id.right_thumbnail_imageview).performClick();
        assertTrue(sent(), sent().contains("openSpineItemPage(\"chapter"));
    }

    @Test
    public void resourceListFiltersByChapterAndTypeAndOpensAResource() {
        Navigator.openBookReader(BOOK, USER, shelf);
        openStartedReader();
        activity.drawerFragment.getView().findViewById(R.id.show_media_content).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View resources = child(ResourceTableFragment.class).getView();
        ListView list = resources.findViewById(R.id.navigation_table_listview);

        // Filtering on Chapitre 2 leaves its header and one resource. After clearing it, filtering
        // on type Video leaves chapter 1 with its video.
        pick(resources.findViewById(R.id.spinnerMediaChapter), "Chapitre 2");
        assertEquals("[Chapitre 2, Carte]", titles(list));
        resources.findViewById(R.id.clearSpinnerMediaChapter).performClick();
        pick(resources.findViewById(R.id.spinnerMediaType), "Video");
        assertEquals("[Chapitre 1, Film]", titles(list));

        resources.findViewById(R.id.clearSpinnerMediaType).performClick();
        // With both filters cleared, position 2 is a resource. Opening it starts
        // ReaderResourceActivity, recorded on the application's shadow rather than the activity's.
        list.performItemClick(list, 2, 2);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ReaderResourceActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** Opens the spinner's choices, unchecks "all" and checks one, as a user would. */
    private void pick(MultiSelectSpinner spinner, String choice) {
        spinner.performClick();
        ListView choices = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            // Index 0 is clicked whatever its label, and every other item only if it equals choice
            // exactly.
            if (i == 0 || choice.equals(choices.getAdapter().getItem(i))) {
                choices.getAdapter().getView(i, null, choices).performClick();
            }
        }
        shadowOf(app).getLatestPopupWindow().dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String titles(ListView list) {
        // Joins the rows' titles into a bracketed, comma-separated string, for example [Chapitre
        // 2, Carte], so a whole list is checked in one assertion.
        StringBuilder titles = new StringBuilder("[");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(i > 0 ? ", " : "").append(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.navigation_table_list_item_title)).getText());
        }
        return titles.append("]").toString();
    }

    private <T extends Fragment> T child(Class<T> type) {
        // Only the drawer's child fragments are searched. The first instance of the type wins, and
        // if none is found the test fails with the type's name.
        for (Fragment fragment : activity.drawerFragment.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void fontSizeGoesUpAndDownFromTheMenuAndIsKept() {
        Navigator.openBookReader(BOOK, USER, shelf);
        openStartedReader();
        showPage("chapter1", 0);

        // Each step moves the font size 25 from the default 100. One up gives 125, which is sent
        // to the page and stored under font_size; two downs then leave 75.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_font_size_up));
        assertTrue(sent(), sent().contains("ReadiumSDK.reader.updateSettings(") && sent().contains("\"fontSize\":125"));
        assertEquals(125, PreferenceManager.getDefaultSharedPreferences(app).getInt("font_size", 100));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_font_size_down));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_font_size_down));
        assertEquals(75, PreferenceManager.getDefaultSharedPreferences(app).getInt("font_size", 100));
    }

    @Test
    public void opensAnArticleFromAPageLinkTurnsItsPagesAndGoesBack() {
        Navigator.openBookReader(BOOK, USER, shelf);
        openStartedReader();
        showPage("chapter1", 0);

        // The article opens in fragment_container over the reader. While it is open, onPrevious
        // and onNext drive the article page with openArticleRight and openArticleLeft, as they do
        // the book's pages.
        launcher.onOpenArticle("{\"idref\":\"notes\",\"media_type\":\"application/xhtml+xml\",\"navigation\":[],\"article_type\":\"\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ArticleFragment article = (ArticleFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertNotNull(article);
        WebView articlePage = article.getView().findViewById(R.id.webview);
        activity.onPrevious();
        assertTrue(shadowOf(articlePage).getLastLoadedUrl(), shadowOf(articlePage).getLastLoadedUrl().contains("openArticleRight()"));
        activity.onNext();
        assertTrue(shadowOf(articlePage).getLastLoadedUrl().contains("openArticleLeft()"));

        // Back removes the article first and leaves the reader running.
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.getSupportFragmentManager().getFragments().contains(article));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void addToSlideshowOffersThePageShownAndTheOpenArticle() {
        // The shelf opens the reader for the signed-in user, who owns the slideshows made there.
        AccountPrefs.setAccountName(app, USER);
        Navigator.openBookReader(BOOK, USER, shelf);
        openStartedReader();
        showPage("chapter2", 1);

        // The page shown: the dialog finds it in the spine and names the slide after it.
        View add = addSlideDialog();
        // With spine index 1 shown, the default slide name is Page 2 - Chapitre 2.
        assertEquals("Page 2 - Chapitre 2", ((EditText) add.findViewById(R.id.slideshow_add_slide_name)).getText().toString());
        add.findViewById(R.id.slideshow_add_cancel).performClick();

        // An article open over the page goes under the article's title.
        launcher.onOpenArticle("{\"idref\":\"notes\",\"navigation\":[],\"article_type\":\"\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The default slide name is whatever the title bar shows for the article, so the test
        // reads it instead of writing it out.
        String title = ((TextView) activity.customView.findViewById(R.id.action_bar_custom_title)).getText().toString();
        assertFalse(title.isEmpty());
        add = addSlideDialog();
        assertEquals(title, ((EditText) add.findViewById(R.id.slideshow_add_slide_name)).getText().toString());

        // Added to a new slideshow as an article slide, which the player opens as that article.
        ((EditText) add.findViewById(R.id.slideshow_add_slideshow_name)).setText("Cours");
        add.findViewById(R.id.slideshow_add_ok).performClick();
        Presentation show = ServiceLocator.getReaderManager().getSlideshowStore().getSlideshows().get(0);
        Presentation.Slide slide = show.getSlides().get(0);
        // Type, idref and name are compared as one string, so a failure shows all three together.
        assertEquals(Presentation.Slide.SlideType.ARTICLE + " notes " + title, slide.getType() + " " + slide.getIdRef() + " " + slide.getName());
        // The player is built from the slideshow's id alone and must open its first slide as an
        // ArticleFragment on the same idref.
        SlideshowActivity player = Robolectric.buildActivity(SlideshowActivity.class, SlideshowActivity.createIntent(app, show.getId())).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("notes", ((ArticleFragment) player.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getCurrentIdRef());
    }

    /** The reader menu's "add to slideshow", and the dialog it opens. */
    private View addSlideDialog() {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_add_to_slideshow));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(AddSlideshowSlideFragment.class.getSimpleName()).getView();
    }

    @Test
    public void aBookmarkOpensTheBookmarkDialogAndBackClosesInOrder() {
        Navigator.openBookReader(BOOK, USER, shelf);
        openStartedReader();
        showPage("chapter1", 0);
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.reader_toolbar)).getMenu();
        // The add-bookmark item is hidden. onBookmarkData from the page opens the options dialog,
        // tagged fragment_edit_name, among the reader fragment's children.
        assertFalse(menu.findItem(R.id.action_add_bookmark).isVisible());

        launcher.onBookmarkData("{\"idref\":\"chapter1\",\"contentCFI\":\"/4/2/1:0\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.readerFragment.getChildFragmentManager().findFragmentByTag("fragment_edit_name")
                instanceof ResourceOptionsDialogFragment);

        // Back closes the audio player, then the overlay, then the article, then the reader.
        launcher.onOpenArticle("{\"idref\":\"notes\",\"navigation\":[],\"article_type\":\"\"}");
        // The article, the overlay and the audio player are opened in this order, so each press of
        // back closes the newest one. The article call is settled by the idle after onOpenAudio.
        ReaderActivity.showOverlay(activity);
        // An empty track list still brings up the audio player, as the assertion below shows.
        launcher.onOpenAudio("chapter1", false, "[]", "");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isAudioPlayerShown());
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.isAudioPlayerShown());
        assertTrue(activity.overlayVisible);
        activity.onBackPressed();
        assertFalse(activity.overlayVisible);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ArticleFragment);
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ArticleFragment);
        assertFalse(activity.isFinishing());
        // With nothing else open, back finishes the reader.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
