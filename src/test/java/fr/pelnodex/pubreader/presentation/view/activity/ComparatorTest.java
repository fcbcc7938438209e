/*
 * Drives ComparatorActivity under Robolectric. setUp installs the test book and registers a
 * ReaderManager with ServiceLocator, then waits for its content to load. It then stores a
 * three-slide slideshow and launches the activity with the stored slideshow id and slide ids.
 * Helpers find each slot's fragment, its web view and the LauncherUI object, so a test can make
 * the page's callbacks itself and then read the javascript calls that the ScriptLog shadow
 * recorded. The main looper is idled after each action so the activity's posted work has run
 * before checking.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.AnnotationSet;
import fr.pelnodex.pubreader.business.content.ReaderManager;
import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.domain.model.Presentation.Slide;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.ArticleFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.DrawingActionModeCallback;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.SlideshowErrorFragment;
import fr.pelnodex.pubreader.reader.BookData;
import fr.pelnodex.pubreader.reader.script.ArticleCallbacks;
import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.testing.Persistence;
import fr.pelnodex.pubreader.testing.ScriptLog;
import fr.pelnodex.pubreader.testing.TestBook;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The comparator: slides of a slideshow side by side, drawn on together. The article pages' part
 * is played here through their LauncherUI callbacks; the javascript: calls are read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptLog.class)
public class ComparatorTest {

    private static final String USER = "reader";
    /**
     * The slideshow and annotations are keyed on the installed test book's ISBN.
     */
    private static final String BOOK = TestBook.ISBN;

    private ReaderManager manager;
    private ComparatorActivity activity;
    /**
     * Filled in setUp from the stored slideshow, in slide order, and reused by the tests to name
     * the slides.
     */
    private List<String> slideIds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Reset and locator init come before TestBook.install, so the book is installed into the
        // reset store.
        Persistence.reset();
        ServiceLocator.init(RuntimeEnvironment.getApplication());
        Book book = TestBook.install(RuntimeEnvironment.getApplication());
        book.setOwner(USER);
        // The reader's state, as ReaderActivity leaves it for the screens it opens.
        manager = new ReaderManager(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        manager.setBook(book);
        manager.setAnnotationSet(new AnnotationSet(USER, BOOK));
        manager.setSlideshowStore(new SlideshowStore(USER, BOOK));
        ServiceLocator.setReaderManager(manager);
        List<BookData> loaded = new ArrayList<>();
        // An error callback throws, so a failed load fails setUp instead of leaving the wait to
        // time out.
        manager.loadContent(new ReaderManager.LoadCallback() {
            @Override
            public void onLoaded(BookData publication) {
                loaded.add(publication);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        // Loading is asynchronous; setUp blocks up to 10000 ms so the activity never starts before
        // the book data exists.
        Await.until("the book", 10000, () -> !loaded.isEmpty());

        Presentation slideshow = new Presentation();
        slideshow.setUserId(USER);
        slideshow.setBookId(BOOK);
        slideshow.setTitle("Comparaison");
        slideshow.getSlides().add(slide("chapter1.xhtml"));
        slideshow.getSlides().add(slide("chapter2.xhtml"));
        // This href names no chapter in the book; the test expects the comparator to show an error
        // fragment for this third slide.
        slideshow.getSlides().add(slide("missing.xhtml"));
        // The slideshow is read back from the store because only the stored copy carries the
        // assigned slideshow and slide ids that the intent needs.
        assertTrue(SlideshowStore.addSlideshow(slideshow));
        Presentation stored = manager.getSlideshowStore().getSlideshows().get(0);
        for (Slide slide : stored.getSlides()) {
            slideIds.add(slide.getSlideId());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComparatorActivity.class);
        intent.putExtra("extra_slideshow_id", stored.getId());
        // The activity gets both the slideshow id and the ordered slide ids; the slots are filled
        // from this list.
        intent.putStringArrayListExtra("extra_slide_id_list", new ArrayList<>(slideIds));
        activity = Robolectric.buildActivity(ComparatorActivity.class, intent).setup().get();
        // Idling after setup lets the fragments and web views the activity posted be created
        // before a test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Stops the manager's server so it does not outlive the test.
        manager.stopServer();
    }

    private static Slide slide(String href) {
        Slide slide = new Slide();
        slide.setType(Slide.SlideType.ZOOM);
        slide.setName(href);
        slide.setHref(href);
        return slide;
    }

    private Fragment slot(int id) {
        // The slots are looked up by their layout container id, so this returns whatever fragment
        // currently sits in that position.
        return activity.getSupportFragmentManager().findFragmentById(id);
    }

    private WebView webView(int slot) {
        // Holds only for slots showing an ArticleFragment; the error fragment's view has no
        // webview.
        return (WebView) slot(slot).getView().findViewById(R.id.webview);
    }

    private ArticleCallbacks page(int slot) {
        // Returns the object registered under "LauncherUI". Calling it plays the page's side, as
        // the page script would.
        return (ArticleCallbacks) shadowOf(webView(slot)).getJavascriptInterface("LauncherUI");
    }

    /** Asserts the app sent the page this graphical call since the last check. */
    private static void assertSent(WebView webView, String call) {
        // The whole log is built as the failure message, so a missing call shows what was actually
        // sent.
        String log = ScriptLog.of(webView).toString();
        assertTrue(log, ScriptLog.sent(webView, "ReadiumSDK.graphicalAnnotations." + call));
    }

    /**
     * The article pages report that they take drawings. The graphical menu item only becomes
     * visible then, so the item is clicked only after that report and an idle.
     */
    private ActionMode startDrawing() throws ReflectiveOperationException {
        // The article pages report that they can take drawings.
        page(R.id.fragment_top_left).onIsZoom(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.menu.findItem(R.id.action_graphical_annotation).isVisible());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_graphical_annotation));
        shadowOf(Looper.getMainLooper()).idle();
        // The action mode lives only in the private actionModeCallback field, so it is read by
        // reflection; renaming that field breaks these tests.
        Field callback = ComparatorActivity.class.getDeclaredField("actionModeCallback");
        callback.setAccessible(true);
        return ((DrawingActionModeCallback) callback.get(activity)).getActionMode();
    }

    @Test
    public void showsTheSlidesSideBySideAndDrawsOnThemTogether() throws Exception {
        assertEquals("Comparaison", activity.getTitle().toString());
        // The other layout builds the slides again; drawing then reaches only those.
        WebView replaced = webView(R.id.fragment_top_left);
        // Switching layout rebuilds the slot fragments. The top-left web view captured before the
        // switch is a replaced one that later drawing calls must not reach.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.comparator_vertical_layout_action));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(slot(R.id.fragment_top_left) instanceof ArticleFragment);
        assertTrue(slot(R.id.fragment_top_right) instanceof ArticleFragment);
        // Slots follow slide order: the two chapter slides become article fragments and the
        // missing.xhtml slide becomes the error fragment, which stays visible.
        assertTrue(slot(R.id.fragment_bottom_left) instanceof SlideshowErrorFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_bottom_left).getVisibility());
        WebView left = webView(R.id.fragment_top_left), right = webView(R.id.fragment_top_right);

        // Entering drawing mode turns on edition mode in both article pages.
        ActionMode mode = startDrawing();
        assertSent(left, "setEditionMode(true)");
        assertSent(right, "setEditionMode(true)");
        // The old web view checks that the rebuilt fragments, not the discarded ones, receive
        // drawing calls.
        assertFalse(ScriptLog.sent(replaced, "ReadiumSDK.graphicalAnnotations.setEditionMode(true)"));
        // The slide that takes no drawing says so for two seconds.
        View notice = ((SlideshowErrorFragment) slot(R.id.fragment_bottom_left)).getContentLayout();
        // The error slot's notice shows when drawing starts and must be gone after two seconds of
        // looper time.
        assertEquals(View.VISIBLE, notice.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, notice.getVisibility());

        // Picking the rectangle tool in the action mode menu is sent to both pages.
        mode.getMenu().performIdentifierAction(R.id.action_graphical_rectangle, 0);
        assertSent(left, "setRectangleMode()");
        assertSent(right, "setRectangleMode()");
        // While drawing, the option buttons are added as direct Button children of the comparator
        // layout, in order; the test finds them by walking the children.
        List<Button> options = new ArrayList<>();
        ViewGroup comparator = (ViewGroup) activity.findViewById(R.id.relative_layout_comparator);
        for (int i = 0; i < comparator.getChildCount(); i++) {
            if (comparator.getChildAt(i) instanceof Button) {
                options.add((Button) comparator.getChildAt(i));
            }
        }
        // The first option button adds a panel as the layout's last child, and the blue button
        // inside it sends the same colour string to both pages.
        options.get(0).performClick();
        comparator.getChildAt(comparator.getChildCount() - 1).findViewById(R.id.drawing_button_blue).performClick();
        assertSent(left, "setColor(\"#0265FF\")");
        assertSent(right, "setColor(\"#0265FF\")");

        // Shapes selected on one slide: the other slide's selection is cleared and the options
        // follow the selected shapes.
        page(R.id.fragment_top_left).onGraphicalSelection(new String[] {"i-text"});
        // A selection reported by the left page clears the right page's selection.
        shadowOf(Looper.getMainLooper()).idle();
        assertSent(right, "clearSelection()");
        // An i-text selection enables the eighth option button and disables the sixth, so the
        // options follow the shape type.
        assertTrue(options.get(7).isEnabled());
        assertFalse(options.get(5).isEnabled());

        // Finishing the action mode turns edition mode off in both pages and removes every option
        // button from the layout.
        mode.finish();
        shadowOf(Looper.getMainLooper()).idle();
        assertSent(left, "setEditionMode(false)");
        assertSent(right, "setEditionMode(false)");
        assertEquals(0, countButtons(comparator));
    }

    private static int countButtons(ViewGroup group) {
        // Counts only direct children, matching how the option buttons are added.
        int count = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            count += group.getChildAt(i) instanceof Button ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aSlidesDrawingIsKeptForTheComparatorAndRestored() throws Exception {
        // Drawing mode is opened and closed once first, so the page's data callback arrives after
        // a drawing session.
        startDrawing().finish();
        shadowOf(Looper.getMainLooper()).idle();
        String slideId = slideIds.get(0);
        // The page reports its drawing as JSON whose idref is the slide id and whose content is
        // itself a JSON string, hence the double escaping.
        page(R.id.fragment_top_left).onGraphicalData("{\"idref\":\"" + slideId + "\",\"content\":\"{\\\"objects\\\":[3]}\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The drawing is stored as a comparator annotation; the lookup passes the slide id twice
        // and gets back the unescaped content.
        Annotation saved = ServiceLocator.getAnnotationRepository().findComparatorAnnotation(BOOK, USER, slideId, slideId);
        assertEquals(Annotation.AnnotationOrigin.COMPARATOR, saved.getOrigin());
        assertEquals("{\"objects\":[3]}", saved.getContent());

        // When the page reports its canvas for that slide, the saved content is sent back through
        // loadFromJSON with the slide id.
        page(R.id.fragment_top_left).onCanvasCreated(slideId);
        shadowOf(Looper.getMainLooper()).idle();
        assertSent(webView(R.id.fragment_top_left), "loadFromJSON(\"" + slideId + "\", \"{\\\"objects\\\":[3]}\")");
    }
}
