/*
 * Runs the reader activity, the personal space it starts for a result and the annotation list
 * inside that space, all under Robolectric with the main looper driven by hand. Before each test
 * the store is reset, the service locator and test book are set up and the reader is opened, and
 * its web view is kept so the scripts it receives can be read from the ScriptLog shadow. The
 * helpers add notes through the reader manager's annotation set, read ids back through the list's
 * adapter, and send raw touch events whose hold time decides between a tap and a long press. The
 * single test goes from filtering to selection, deletion and the result intent that returns to the
 * reader.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.presentation.view.activity.PersonalSpaceActivity;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;
import fr.pelnodex.pubreader.testing.Persistence;
import fr.pelnodex.pubreader.testing.ScriptLog;
import fr.pelnodex.pubreader.testing.TestBook;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The annotation list of the personal space, opened from the reader's menu: its filters, its
 * multiple selection and the way back to the reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptLog.class)
public class AnnotationListTest {

    /**
     * The same user is passed to storeAsTheSyncDoes and openReader, so the reader opens the copy
     * stored for that account.
     */
    private static final String USER = "reader";
    private static final String BOOK = TestBook.ISBN;

    /**
     * These fields are filled again in setUp before each test.
     */
    private ActivityController<ReaderActivity> controller;
    private EpubReaderFragment reader;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // Every test thus starts from a reset store and a freshly opened reader.
        Persistence.reset();
        ServiceLocator.init(RuntimeEnvironment.getApplication());
        TestBook.install(RuntimeEnvironment.getApplication());
        TestBook.storeAsTheSyncDoes(RuntimeEnvironment.getApplication(), USER);
        controller = TestBook.openReader(RuntimeEnvironment.getApplication(), USER);
        reader = TestBook.readerPage(controller);
        webView = (WebView) reader.getView().findViewById(R.id.webview);
    }

    @After
    public void tearDown() {
        // Stops the server the reader manager runs once a test is over.
        ServiceLocator.getReaderManager().stopServer();
    }

    /** A note of the book, stored as the reader's dialogs store them. */
    private static Annotation note(Annotation.AnnotationType type, String idref, String cfi, String text) throws InterruptedException {
        // The note is tied to the book the reader has open, so this helper works only after setUp
        // has opened the reader.
        Annotation annotation = new Annotation(ServiceLocator.getReaderManager().getBook().getId());
        annotation.setType(type);
        annotation.setIdRef(idref);
        annotation.setCfi(cfi);
        annotation.setContent("Il etait");
        annotation.setAnnotatedText(text);
        annotation.setColor("#D01716");
        // The note goes into the same annotation set that the list screen shows and that deletion
        // empties.
        ServiceLocator.getReaderManager().getAnnotationSet().addAnnotation(annotation);
        // Ids are made of the time in milliseconds: the next note comes a moment later.
        Thread.sleep(5);
        return annotation;
    }

    private static void idle() {
        // Moves the main looper's clock forward 100 ms and runs the tasks due by then, so clicks,
        // adapter updates and action mode changes are done before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static RecyclerView list(AnnotationListFragment fragment) {
        return fragment.getView().findViewById(R.id.annotation_listview);
    }

    /**
     * A TreeSet is sorted and holds no duplicates, so comparing it with rows() or selected()
     * ignores the order of the list.
     */
    private static Set<String> ids(Annotation... annotations) {
        Set<String> ids = new TreeSet<>();
        for (Annotation annotation : annotations) {
            ids.add(annotation.getId());
        }
        return ids;
    }

    /** The ids of the notes the list holds. */
    private static Set<String> rows(AnnotationListFragment fragment) {
        Set<String> ids = new TreeSet<>();
        // Reads the adapter rather than the views, so the result follows the current filter and
        // also counts rows that are not laid out.
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
            ids.add(fragment.adapter.getAnnotationIdAt(i));
        }
        return ids;
    }

    /** The ids of the rows shown selected. */
    private static Set<String> selected(AnnotationListFragment fragment) {
        RecyclerView list = list(fragment);
        Set<String> ids = new TreeSet<>();
        // Only rows laid out as children are checked, and a row counts as selected when its view
        // is activated.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.isActivated()) {
                ids.add(fragment.adapter.getAnnotationIdAt(list.getChildAdapterPosition(row)));
            }
        }
        return ids;
    }

    private static View row(AnnotationListFragment fragment, String id) {
        RecyclerView list = list(fragment);
        // findViewByPosition gives null for a row that is not laid out, and touch then fails when
        // it reads that row's position.
        return list.getLayoutManager().findViewByPosition(fragment.adapter.indexOfAnnotationId(id));
    }

    private static void touch(AnnotationListFragment fragment, String id, long holdMillis) {
        RecyclerView list = list(fragment);
        View row = row(fragment, id);
        // The centre of the row in the list's coordinates, since getX and getY are measured from
        // the parent RecyclerView.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        // Down and up share this down time, so they form a single gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The clock moves forward by the hold time between down and up, so a long-press callback
        // posted on the down fires only when the hold passes its timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void longPress(AnnotationListFragment fragment, String id) {
        // The hold is the timeout plus 100 ms, for example 600 ms when the timeout is 500 ms.
        touch(fragment, id, ViewConfiguration.getLongPressTimeout() + 100);
    }

    private static void tap(AnnotationListFragment fragment, String id) {
        // 20 ms is far below the long-press timeout, so the gesture counts as a tap.
        touch(fragment, id, 20);
    }

    private static void filter(AnnotationListFragment fragment, int button) {
        fragment.getView().findViewById(button).performClick();
        idle();
    }

    @Test
    public void filterSelectDeleteAndGoBackToTheReaderAtOne() throws Exception {
        // The notes cover two text notes and one audio note and one highlight, spread over two
        // chapters. Only the text notes carry annotated text.
        Annotation text1 = note(Annotation.AnnotationType.TEXT, "chapter1", "/4/2,/1:0,/1:8", "Premiere note");
        Annotation text2 = note(Annotation.AnnotationType.TEXT, "chapter2", "/4/4,/1:0,/1:5", "Seconde note");
        Annotation audio = note(Annotation.AnnotationType.AUDIO, "chapter1", "/4/6,/1:0,/1:3", "");
        Annotation highlight = note(Annotation.AnnotationType.HIGHLIGHT, "chapter2", "/4/8,/1:2,/1:9", "");

        // The reader's menu opens the personal space; its menu shows the annotation list.
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.action_show_personal_space));
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(300, started.requestCode);
        // setup() takes the activity through create, start and resume, so its menu and views
        // exist.
        ActivityController<PersonalSpaceActivity> spaceController = Robolectric.buildActivity(PersonalSpaceActivity.class, started.intent).setup();
        PersonalSpaceActivity space = spaceController.get();
        ((ActionMenuView) space.findViewById(R.id.amvMenu)).getMenu().performIdentifierAction(R.id.action_show_personal_space, 0);
        idle();
        AnnotationListFragment fragment = (AnnotationListFragment) space.getSupportFragmentManager()
                .findFragmentById(R.id.annotation_list_container);
        assertTrue(fragment.isVisible());
        // With no filter chosen, all four notes are listed.
        assertEquals(ids(text1, text2, audio, highlight), rows(fragment));

        filter(fragment, R.id.filter_audio);
        assertEquals(ids(audio), rows(fragment));
        filter(fragment, R.id.filter_highlight);
        assertEquals(ids(highlight), rows(fragment));
        filter(fragment, R.id.filter_text);
        assertEquals(ids(text1, text2), rows(fragment));
        // The row shows the annotated text, not the content that note() gives every note.
        TextView label = row(fragment, text1.getId()).findViewById(R.id.annotation_content_tv);
        assertEquals("Premiere note", label.getText().toString());

        // A long press starts a selection; while it lasts, a tap adds or removes a row.
        longPress(fragment, text1.getId());
        assertNotNull("the selection action mode", fragment.actionMode);
        assertEquals(ids(text1), selected(fragment));
        tap(fragment, text2.getId());
        assertEquals(ids(text1, text2), selected(fragment));
        tap(fragment, text2.getId());
        assertEquals(ids(text1), selected(fragment));
        // A tap during a selection changes the selection and leaves the screen open, unlike the
        // tap further down.
        assertFalse(space.isFinishing());

        // Select all, then delete: the text notes are gone, the others stay.
        fragment.actionMode.getMenu().performIdentifierAction(R.id.menu_select_all_annotation, 0);
        idle();
        // Select all takes only the rows the filter shows: the two text notes, not the audio note
        // or the highlight.
        assertEquals(ids(text1, text2), selected(fragment));
        fragment.actionMode.getMenu().performIdentifierAction(R.id.menu_delete_selected_annotation, 0);
        idle();
        // Deleting ends the action mode. With the text filter still on, the list is empty, so the
        // empty-state label appears.
        assertNull(fragment.actionMode);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.no_annotation_tv).getVisibility());
        // The store keeps only the two notes that were not selected.
        assertEquals(2, ServiceLocator.getReaderManager().getAnnotationSet().getAnnotations().size());
        filter(fragment, R.id.filter_all);
        assertEquals(ids(audio, highlight), rows(fragment));
        assertEquals(ids(), selected(fragment));

        // Tapping a note goes back to the reader, which opens the page at it.
        tap(fragment, highlight.getId());
        // With no selection active, a tap ends the space with RESULT_OK and a result intent for
        // the reader.
        assertTrue(space.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(space).getResultCode());
        Intent result = shadowOf(space).getResultIntent();
        // The log is cleared so that only scripts sent after the result arrives are checked.
        ScriptLog.of(webView).clear();
        shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
        // The CFI is quoted with JSONObject.quote to match the script text, and the highlight's
        // idref "chapter2" comes first.
        assertTrue(ScriptLog.of(webView).toString(),
                ScriptLog.sent(webView, "openSpineItemElementCfi(\"chapter2\"," + JSONObject.quote(highlight.getCfi()) + ")"));

        // Once the list screen is gone, a new note no longer reaches its list.
        spaceController.pause().stop().destroy();
        note(Annotation.AnnotationType.BOOKMARK, "chapter1", "/4/2,/1:0,/1:1", "");
        // rows() reads the destroyed fragment's adapter, which still holds only the two notes left
        // after deletion.
        assertEquals(ids(audio, highlight), rows(fragment));
    }
}
