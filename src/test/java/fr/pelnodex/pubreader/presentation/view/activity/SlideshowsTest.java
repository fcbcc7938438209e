/*
 * Exercises the personal space's slideshow list, its slide editor, the reader's add-to-slideshow
 * dialog and the slideshow player in Robolectric, against a back-office server started for each
 * test. setUp signs in, installs a test book and builds a ReaderManager holding that book, an
 * annotation set and the SlideshowStore the tests read back. It registers that reader in the
 * ServiceLocator, where the personal space and its fragments find it, so openPersonalSpace works
 * only after setUp. The helpers drive the real UI: they idle the main looper, lay out the
 * RecyclerView at a fixed size to read its rows, find popup entries in the last window, and wait
 * after the sync button until the list fragment is replaced. Assertions compare what the rows show
 * with what the store and the server hold.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.samirediteur.isamir.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.AnnotationSet;
import fr.pelnodex.pubreader.business.content.ReaderManager;
import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.domain.model.LocalBook;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.ReaderDrawerFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.ResourceTableFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.UrlResourceFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.AddSlideshowSlideFragment;
import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.testing.BackOffice;
import fr.pelnodex.pubreader.testing.SecondDevice;
import fr.pelnodex.pubreader.testing.TestBook;
import stubserver.BackOfficeServer;
import stubserver.User;

/**
 * The slideshows of the personal space, which the reader's menu opens (PersonalSpaceActivity for
 * request 300), and their player, against the stand-in back office where they sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideshowsTest {

    /**
     * The book id used on the server, in the local book and in both stores, so every slideshow is
     * filed under it.
     */
    private static final String EPUB = "b1";

    private Application app;
    private BackOfficeServer server;
    /**
     * The same store handed to the reader in setUp; tests read it to see what the UI saved.
     */
    private SlideshowStore slideshows;
    /**
     * Set by openPersonalSpace and read by every UI helper, so those helpers fail until it has
     * been called.
     */
    private PersonalSpaceActivity space;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackOffice.start(app);
        server.addUser("lea", "mot-de-passe");
        server.addBook(EPUB, "Livre");
        server.giveBook("lea", EPUB);
        // Signs in before the reader is built, so the stores and the syncs run as this user.
        BackOffice.signIn("lea", "mot-de-passe");

        // The reader's set-up of its book (ReaderActivity), then its menu's personal space.
        android.app.Activity readerHost = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        TestBook.install(app);
        LocalBook book = new LocalBook(EPUB);
        book.setIsbn(TestBook.ISBN);
        book.setOwner("lea");
        book.setTitle("Livre");
        // The local book carries the test book's ISBN and is stored in the repository before the
        // reader gets it.
        ServiceLocator.getBookRepository().addBook(book);
        ReaderManager reader = new ReaderManager(readerHost);
        reader.setBook(book);
        slideshows = new SlideshowStore("lea", EPUB);
        reader.setAnnotationSet(new AnnotationSet("lea", EPUB));
        reader.setSlideshowStore(slideshows);
        // Registered globally: the personal space, the add-slide dialog and the player find the
        // reader here, and tearDown stops its server through the same lookup.
        ServiceLocator.setReaderManager(reader);
        // Loads the book into the reader before any test opens the table-of-contents or resource
        // pickers that list its entries.
        TestBook.load(reader, book);
    }

    /** The reader menu's personal space (ReaderActivity starts it for request 300). */
    private void openPersonalSpace() {
        // Built and fully set up, so its fragments and views exist when setup returns.
        space = Robolectric.buildActivity(PersonalSpaceActivity.class, PersonalSpaceActivity.createIntent(app)).setup().get();
    }

    @After
    public void tearDown() {
        // Stops the reader's server before the back office; both are started again by the next
        // setUp.
        ServiceLocator.getReaderManager().stopServer();
        server.stop();
    }

    @Test
    public void createRenameAndDeleteASlideshow() {
        openPersonalSpace();
        // Deleting one never sent to the server removes it at once.
        create("Brouillon");
        // Deleting a slideshow that was never synced removes it from the store at once.
        row(R.id.slideshow_item_title, "Brouillon").findViewById(R.id.menu_button).performClick();
        clickPopup(space.getString(R.string.reader_slideshow_delete));
        assertEquals(0, slideshows.getSlideshows().size());

        // An empty title keeps the field's error and creates nothing.
        EditText title = newSlideshowDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(space.getString(R.string.reader_slideshow_edit_empty_name_error), String.valueOf(title.getError()));
        assertEquals(0, slideshows.getSlideshows().size());
        assertEquals(View.VISIBLE, list().findViewById(R.id.no_slideshow_tv).getVisibility());

        newSlideshowDialog().setText("Mon diaporama");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Presentation made = slideshows.getSlideshows().get(0);
        assertEquals("Mon diaporama", made.getTitle());
        assertEquals(List.of("Mon diaporama"), texts(R.id.slideshow_item_title));
        assertEquals(View.GONE, list().findViewById(R.id.no_slideshow_tv).getVisibility());
        // The sync files it under the open book on the server.
        syncButton();
        // The server id that the sync gave the local slideshow keys the user's slideshows on the
        // server, and that entry records the book id.
        assertEquals(EPUB, server.user("lea").slideshows.get(SlideshowStore.getSlideshowById(made.getId()).getServerId()).epubId);

        // Renamed from its overflow menu.
        row(R.id.slideshow_item_title, "Mon diaporama").findViewById(R.id.menu_button).performClick();
        clickPopup(space.getString(R.string.reader_slideshow_edit));
        // The rename dialog is a fragment found by its tag.
        View rename = dialogView("SlideshowEditDialog");
        ((EditText) rename.findViewById(R.id.slideshow_modify_name)).setText("Diaporama du cours");
        rename.findViewById(R.id.slideshow_modify_ok).performClick();
        idle();
        assertEquals("Diaporama du cours", SlideshowStore.getSlideshowById(made.getId()).getTitle());
        assertEquals(List.of("Diaporama du cours"), texts(R.id.slideshow_item_title));

        // Deleted: once uploaded it is hidden until the sync deletes it there and here.
        String serverId = SlideshowStore.getSlideshowById(made.getId()).getServerId();
        row(R.id.slideshow_item_title, "Diaporama du cours").findViewById(R.id.menu_button).performClick();
        clickPopup(space.getString(R.string.reader_slideshow_delete));
        // Hidden from the list at once; only the sync marks it deleted on the server and then
        // drops it from the store.
        assertEquals(List.of(), texts(R.id.slideshow_item_title));
        syncButton();
        assertTrue(server.user("lea").slideshows.get(serverId).json.get("deleted").getAsBoolean());
        assertEquals(0, slideshows.getSlideshows().size());
        assertEquals(View.VISIBLE, list().findViewById(R.id.no_slideshow_tv).getVisibility());
    }

    @Test
    public void addEditAndDeleteSlides() {
        openPersonalSpace();
        Presentation show = create("Cours");
        // Tapping a slideshow row opens its slides in the same list, with an add button in a
        // footer row.
        row(R.id.slideshow_item_title, "Cours").performClick();

        // The current page, picked in the reader drawer's table of contents.
        addSlide(R.string.reader_slideshow_slide_type_page);
        // Picking the chapter in the table of contents adds a page slide titled with its page
        // number and chapter.
        pick(ReaderDrawerFragment.class.getCanonicalName(), "Chapitre 2");
        // A resource of the drawer's resource list.
        addSlide(R.string.reader_slideshow_slide_type_resource);
        pick(ResourceTableFragment.class.getCanonicalName(), "Fiche");
        // A hyperlink: a URL without a scheme gets http://.
        addSlide(R.string.reader_slideshow_slide_type_hyperlink);
        View link = dialogView("AddHyperlinkDialogFragment");
        ((EditText) link.findViewById(R.id.slideshow_url_name)).setText("Exemple");
        ((EditText) link.findViewById(R.id.slideshow_url_link)).setText("www.example.org");
        link.findViewById(R.id.slideshow_url_ok).performClick();
        // A blank slide needs a name.
        addSlide(R.string.reader_slideshow_slide_type_blank);
        View blank = dialogView("SlideshowAddBlankDialogFragment");
        // OK with no name sets the error and keeps the dialog open, so the second tap on the same
        // view can succeed.
        blank.findViewById(R.id.slideshow_blank_ok).performClick();
        assertEquals(space.getString(R.string.slide_empty_name_error), String.valueOf(((EditText) blank.findViewById(R.id.slideshow_blank_name)).getError()));
        ((EditText) blank.findViewById(R.id.slideshow_blank_name)).setText("Tableau");
        blank.findViewById(R.id.slideshow_blank_ok).performClick();

        assertEquals(List.of("Page 2 - Chapitre 2", "Fiche", "Exemple", "Tableau"), texts(R.id.slide_item_title));
        List<Presentation.Slide> slides = SlideshowStore.getSlideshowById(show.getId()).getSlides();
        // A page slide keeps the chapter's id ref and its file path in the book.
        assertEquals("page chapter2 chapter2.xhtml", slides.get(0).getType() + " " + slides.get(0).getIdRef() + " " + slides.get(0).getHref());
        // The resource picked here is stored with the PDF subtype.
        assertEquals(Presentation.Slide.SlideType.SlideSubType.PDF, slides.get(1).getSubType());
        assertEquals("http://www.example.org", slides.get(2).getUrl());

        // The blank slide's title and the hyperlink's URL, from each slide's menu.
        slideMenu("Tableau", R.string.reader_slideshow_edit);
        View name = dialogView("SlideshowEditDialog");
        ((EditText) name.findViewById(R.id.slideshow_modify_name)).setText("Tableau blanc");
        name.findViewById(R.id.slideshow_modify_ok).performClick();
        slideMenu("Exemple", R.string.reader_slideshow_edit);
        View url = dialogView("EditHyperlinkDialogFragment");
        EditText urlField = url.findViewById(R.id.slideshow_url_link);
        urlField.setText("pas une adresse");
        // Text that is not an address is refused with the no-URL error; a full https address is
        // then kept as typed.
        url.findViewById(R.id.slideshow_url_ok).performClick();
        assertEquals(space.getString(R.string.reader_slideshow_add_hyperlink_no_url_error), String.valueOf(urlField.getError()));
        urlField.setText("https://example.org/cours");
        url.findViewById(R.id.slideshow_url_ok).performClick();
        // A slide is deleted from its menu.
        slideMenu("Fiche", R.string.delete);

        // Deleting the unsynced resource slide removes it at once, so both the list and the store
        // drop to three.
        assertEquals(List.of("Page 2 - Chapitre 2", "Exemple", "Tableau blanc"), texts(R.id.slide_item_title));
        slides = SlideshowStore.getSlideshowById(show.getId()).getSlides();
        // Index 1 now holds the hyperlink, since the resource before it is gone.
        assertEquals("https://example.org/cours", slides.get(1).getUrl());
        assertEquals(3, slides.size());
        // The sync sends them to the book's slideshow there.
        syncButton();
        List<String> sent = new ArrayList<>();
        User.Slideshow there = server.user("lea").slideshows.get(SlideshowStore.getSlideshowById(show.getId()).getServerId());
        // The server keeps slide ids in an order list; names are read in that order to show the
        // sync kept the local order.
        for (String id : there.order) {
            sent.add(there.slides.get(id).json.get("name").getAsString());
        }
        assertEquals(List.of("Page 2 - Chapitre 2", "Exemple", "Tableau blanc"), sent);
        // A slide the server has is hidden until the sync deletes it there.
        row(R.id.slideshow_item_title, "Cours").performClick();
        slideMenu("Exemple", R.string.delete);
        assertEquals(List.of("Page 2 - Chapitre 2", "Tableau blanc"), texts(R.id.slide_item_title));
        // The hyperlink's server id is second in the server's order; it is read before the sync
        // removes the slide here.
        String exemple = there.order.get(1);
        syncButton();
        assertTrue(there.slides.get(exemple).json.get("deleted").getAsBoolean());
        // Reopened after the sync, the list still leaves out the deleted slide.
        row(R.id.slideshow_item_title, "Cours").performClick();
        assertEquals(List.of("Page 2 - Chapitre 2", "Tableau blanc"), texts(R.id.slide_item_title));
    }

    @Test
    public void addThePageFromTheReaderToANewOrAnExistingSlideshow() {
        // Any AppCompat activity can host the dialog, which only needs a support fragment manager.
        android.support.v7.app.AppCompatActivity reader = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        // The reader menu's "add to slideshow" on a page, with no slideshow yet: a new one is named.
        AddSlideshowSlideFragment.newInstance(AddSlideshowSlideFragment.createPageIntent("chapter1")).show(reader.getSupportFragmentManager(), "add");
        idle();
        View add = reader.getSupportFragmentManager().findFragmentByTag("add").getView();
        // With no slideshow yet, the choose-slideshow part is hidden and the slide name defaults
        // to the page number and section.
        assertEquals(View.GONE, add.findViewById(R.id.slideshow_add_choose_slideshow_layout).getVisibility());
        assertEquals("Page 1 - Section 1.2", ((EditText) add.findViewById(R.id.slideshow_add_slide_name)).getText().toString());
        // OK without a slideshow name sets the error on the name field and saves nothing.
        add.findViewById(R.id.slideshow_add_ok).performClick();
        EditText name = add.findViewById(R.id.slideshow_add_slideshow_name);
        assertEquals(reader.getString(R.string.reader_slideshow_edit_empty_name_error), String.valueOf(name.getError()));
        name.setText("Du lecteur");
        add.findViewById(R.id.slideshow_add_ok).performClick();
        idle();

        // Next time the slideshow is offered, and the page goes to it.
        AddSlideshowSlideFragment.newInstance(AddSlideshowSlideFragment.createPageIntent("chapter2")).show(reader.getSupportFragmentManager(), "add2");
        idle();
        // The second dialog offers the existing slideshow, so OK adds the page to it without any
        // other input.
        reader.getSupportFragmentManager().findFragmentByTag("add2").getView().findViewById(R.id.slideshow_add_ok).performClick();
        idle();

        // The personal space is opened only now, so it loads what both dialogs saved.
        openPersonalSpace();
        row(R.id.slideshow_item_title, "Du lecteur").performClick();
        assertEquals(List.of("Page 1 - Section 1.2", "Page 2 - Chapitre 2"), texts(R.id.slide_item_title));
    }

    @Test
    public void reorderSlidesByDrag() throws Exception {
        // The list hides what waits for the sync to delete it: a slideshow before this one and a
        // slide in it; the stored order counts them.
        Presentation old = seed("Ancien", "Vieux");
        old.setDeleted(true);
        SlideshowStore.updateSlideshow(old);
        Presentation show = seed("Ordre", "Un", "Efface", "Deux", "Trois");
        deleted(show, "Efface");
        openPersonalSpace();
        row(R.id.slideshow_item_title, "Ordre").performClick();

        // A long press on "Un", then down past "Trois", then release, frame by frame (the drag
        // scrolls on each animation frame).
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        RecyclerView recycler = list().findViewById(R.id.slideshow_recyclerview);
        View from = row(R.id.slide_item_title, "Un");
        View to = row(R.id.slide_item_title, "Trois");
        // The drag starts at the centre of "Un" and ends 2 pixels above the bottom of "Trois",
        // still inside that row.
        float x = from.getLeft() + from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        float end = to.getBottom() - 2;
        long down = android.os.SystemClock.uptimeMillis();
        touch(recycler, down, MotionEvent.ACTION_DOWN, x, y);
        // Idling 100 ms past the long-press timeout starts the drag before any move arrives.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Moves go in 10-pixel steps, so the drag passes over every row in between.
        for (float at = y; at <= end; at += 10) {
            touch(recycler, down, MotionEvent.ACTION_MOVE, x, at);
            // Each step lays the list out again, so the moved rows have new positions before the
            // next event.
            rows(R.id.slide_item_title);
        }
        touch(recycler, down, MotionEvent.ACTION_UP, x, end);

        List<String> stored = new ArrayList<>();
        for (Presentation.Slide slide : SlideshowStore.getSlideshowById(show.getId()).getSlides()) {
            stored.add(slide.getPosition() + " " + slide.getName());
        }
        // Seeded as 0 Un, 1 Efface, 2 Deux, 3 Trois; moving "Un" after "Trois" renumbers every
        // stored slide, the hidden one included, while the list shows only the three visible
        // slides.
        assertEquals(List.of("0 Efface", "1 Deux", "2 Trois", "3 Un"), stored);
        assertEquals(List.of("Deux", "Trois", "Un"), texts(R.id.slide_item_title));
    }

    @Test
    public void playASlideshowFromItsStartAndFromAChosenSlide() throws Exception {
        Presentation show = seed("Lecture");
        // Seven slides, one of them hidden, so six are played; the last one points at a chapter
        // the book does not have.
        slide(show, Presentation.Slide.SlideType.PAGE, null, "Page", "chapter1", "chapter1.xhtml", null);
        slide(show, Presentation.Slide.SlideType.ARTICLE, null, "Notes", "notes", "notes.xhtml", null);
        slide(show, Presentation.Slide.SlideType.RESOURCE, Presentation.Slide.SlideType.SlideSubType.IMAGE, "Figure", null, "images/figure.png", null);
        slide(show, Presentation.Slide.SlideType.BLANK, null, "Efface", "", null, null);
        deleted(show, "Efface");
        slide(show, Presentation.Slide.SlideType.URL, null, "Site", "", null, "http://example.org");
        slide(show, Presentation.Slide.SlideType.BLANK, null, "Tableau", "", null, null);
        slide(show, Presentation.Slide.SlideType.PAGE, null, "Disparue", "absente", "absente.xhtml", null);
        openPersonalSpace();
        row(R.id.slideshow_item_title, "Lecture").performClick();

        // Play: from the first slide; a right-to-left swipe shows the next one.
        row(R.id.slideshow_item_title, "Lecture").findViewById(R.id.play_button).performClick();
        SlideshowActivity player = player();
        List<String> shown = new ArrayList<>();
        // One swipe per visible slide; each step records the fragment type and the title, built as
        // slideshow name, position/count and slide name.
        for (int i = 0; i < 6; i++) {
            shown.add(slideFragment(player).getClass().getSimpleName() + " " + player.getTitle());
            // Direction -1 swipes right to left, which moves forward.
            swipe(slideFragment(player).getView(), -1);
        }
        assertEquals(List.of("EpubReaderFragment Lecture - 1/6 - Page", "ArticleFragment Lecture - 2/6 - Notes",
                "HtmlResourceFragment Lecture - 3/6 - Figure", "UrlResourceFragment Lecture - 4/6 - Site",
                "ReaderFragment Lecture - 5/6 - Tableau", "SlideshowErrorFragment Lecture - 6/6 - Disparue"), shown);
        // Past the last slide it stays; the other way goes back.
        assertEquals("Lecture - 6/6 - Disparue", player.getTitle().toString());
        swipe(slideFragment(player).getView(), 1);
        assertEquals("Lecture - 5/6 - Tableau", player.getTitle().toString());

        // From a chosen slide: tapping it in the list opens the player there; a slide whose
        // target is missing only says so.
        row(R.id.slide_item_title, "Site").performClick();
        player = player();
        assertTrue(slideFragment(player) instanceof UrlResourceFragment);
        assertEquals("Lecture - 4/6 - Site", player.getTitle().toString());
        // A slide whose chapter is missing starts no activity and shows a toast instead.
        row(R.id.slide_item_title, "Disparue").performClick();
        assertNull(shadowOf(space).getNextStartedActivity());
        assertEquals(space.getString(R.string.reader_slideshow_invalid_slide), ShadowToast.getTextOfLatestToast());

        // Still so once a new slideshow has reloaded the list.
        create("Autre");
        row(R.id.slide_item_title, "Disparue").performClick();
        assertNull(shadowOf(space).getNextStartedActivity());
    }

    @Test
    public void switchListsAndSyncRebuildsBoth() throws Exception {
        openPersonalSpace();
        assertShown(true);

        // Switches to the annotation list through the action menu; idling lets the fragment
        // transaction run.
        space.actionMenuView.getMenu().performIdentifierAction(R.id.action_show_personal_space, 0);
        idle();
        assertShown(false);

        // Another device of the user adds a slideshow; the sync button brings it and rebuilds
        // both lists, the annotation list staying the one shown.
        JsonObject theirs = new JsonObject();
        // Another device posts a slideshow for the same user and book straight to the server, so
        // only a sync brings it here.
        theirs.addProperty("name", "Leur diaporama");
        theirs.addProperty("modificationDate", System.currentTimeMillis());
        new SecondDevice(server, "lea", "mot-de-passe").send("POST", "/epubs/" + EPUB + "/slideshows", theirs);
        // Kept to prove the sync puts a new annotation fragment in place while that list stays the
        // one shown.
        Object annotationList = space.annotationListFragment;
        syncButton();
        assertTrue(space.annotationListFragment != annotationList);
        assertShown(false);

        space.actionMenuView.getMenu().performIdentifierAction(R.id.action_show_slideshow_list, 0);
        idle();
        assertShown(true);
        assertEquals(List.of("Leur diaporama"), texts(R.id.slideshow_item_title));
    }

    /** Which list the personal space shows, and its dimmed menu icon. */
    private void assertShown(boolean slideshowList) {
        // The shown list's menu icon has alpha 100, and the other icon has any other alpha.
        assertEquals(slideshowList, space.slideshowListFragment.isVisible());
        assertEquals(!slideshowList, space.annotationListFragment.isVisible());
        int dimmed = slideshowList ? R.id.action_show_slideshow_list : R.id.action_show_personal_space;
        int other = slideshowList ? R.id.action_show_personal_space : R.id.action_show_slideshow_list;
        assertEquals(100, space.actionMenuView.getMenu().findItem(dimmed).getIcon().getAlpha());
        assertTrue(space.actionMenuView.getMenu().findItem(other).getIcon().getAlpha() != 100);
    }

    /** The player the personal space started last. */
    private SlideshowActivity player() {
        // Takes the next intent the personal space started, which also removes it from
        // Robolectric's queue, and checks that it targets the player.
        android.content.Intent started = shadowOf(space).getNextStartedActivity();
        assertEquals(SlideshowActivity.class.getName(), started.getComponent().getClassName());
        // The player is built from that intent and idled, so its first slide fragment is in place
        // when it is returned.
        SlideshowActivity player = Robolectric.buildActivity(SlideshowActivity.class, started).setup().get();
        idle();
        return player;
    }

    private static android.support.v4.app.Fragment slideFragment(SlideshowActivity player) {
        // The slide the player shows is the fragment in its container.
        return player.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * A fling across the view, or across its web view where it has one (the page's own scripts
     * take the touches there): direction -1 is right to left.
     */
    private static void swipe(View view, int direction) {
        // The view tree is searched depth first, and the first web view found receives the events.
        View target = find(view, android.webkit.WebView.class) != null ? find(view, android.webkit.WebView.class) : view;
        long down = android.os.SystemClock.uptimeMillis();
        // Five events 10 ms apart: down at 90% of the width for a leftward swipe or 10% for a
        // rightward one, each step moving 20% of the width, so a leftward swipe on a 1000-pixel
        // view goes 900, 700, 500, 300, 100.
        float x = view.getWidth() * (direction < 0 ? 0.9f : 0.1f);
        float step = direction * view.getWidth() * 0.2f;
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, x + i * step, view.getHeight() / 2f, 0);
            target.dispatchTouchEvent(event);
            // Events come from MotionEvent.obtain's pool, so each one is returned after dispatch.
            event.recycle();
        }
        idle();
    }

    private void slide(Presentation show, Presentation.Slide.SlideType type, Presentation.Slide.SlideType.SlideSubType subType,
                       String name, String idRef, String href, String url) {
        Presentation.Slide slide = new Presentation.Slide();
        slide.setType(type);
        slide.setSubType(subType);
        slide.setName(name);
        slide.setIdRef(idRef);
        slide.setHref(href);
        slide.setUrl(url);
        // The position is the current item count, so slides are appended in call order from 0, and
        // a slide that is later hidden keeps its place.
        slide.setPosition(SlideshowStore.getItemCount(show.getId()));
        // The store's copy of the slideshow is fetched again, so the slide is added to the stored
        // one.
        slideshows.addItemToSlideshow(slide, SlideshowStore.getSlideshowById(show.getId()));
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // Every event shares the gesture's down time while its event time is now.
        MotionEvent event = MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Advancing 16 ms after each event moves the clock by about one frame, so the drag's frame
        // work runs between events.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
    }

    /** A slide deleted after the server got it: kept, flagged deleted, until the sync. */
    private void deleted(Presentation show, String name) {
        // Every slide of that name is flagged and written back through the store.
        for (Presentation.Slide slide : SlideshowStore.getSlideshowById(show.getId()).getSlides()) {
            if (name.equals(slide.getName())) {
                slide.setDeleted(true);
                slideshows.updateItem(slide);
            }
        }
    }

    /** A slideshow of blank slides of those names, as the personal space leaves them. */
    private Presentation seed(String title, String... slides) throws InterruptedException {
        Presentation show = new Presentation();
        show.setTitle(title);
        show.setUserId("lea");
        show.setBookId(EPUB);
        SlideshowStore.addSlideshow(show);
        // The stored copy is found again by title, since the new object may lack the stored id; if
        // titles repeat, the last match wins.
        for (Presentation stored : slideshows.getSlideshows()) {
            show = title.equals(stored.getTitle()) ? stored : show;
        }
        for (String name : slides) {
            Presentation.Slide slide = new Presentation.Slide();
            slide.setType(Presentation.Slide.SlideType.BLANK);
            slide.setName(name);
            // Blank slides get an empty id ref.
            slide.setIdRef("");
            slide.setPosition(SlideshowStore.getItemCount(show.getId()));
            slideshows.addItemToSlideshow(slide, SlideshowStore.getSlideshowById(show.getId()));
        }
        return show;
    }

    /** Creates a slideshow as the list's add button does and returns it. */
    private Presentation create(String title) {
        // Fills the dialog and taps OK; if no stored slideshow then has the title, this throws and
        // fails the test.
        newSlideshowDialog().setText(title);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        for (Presentation presentation : slideshows.getSlideshows()) {
            if (title.equals(presentation.getTitle())) {
                return presentation;
            }
        }
        throw new AssertionError("not created: " + title);
    }

    /** The entry of the slideshow footer's add menu. */
    private void addSlide(int entry) {
        // Only the footer row holds the add button, and its first match is used.
        rows(R.id.add_slide_button).get(0).findViewById(R.id.add_slide_button).performClick();
        clickPopup(space.getString(entry));
    }

    private void slideMenu(String slide, int entry) {
        row(R.id.slide_item_title, slide).findViewById(R.id.slide_item_menu_button).performClick();
        clickPopup(space.getString(entry));
    }

    /** Taps the entry of that title in the navigation list of the dialog shown under the tag. */
    private void pick(String tag, String title) {
        ListView entries = find(dialogView(tag), ListView.class);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            // Entries are matched on their NavigationElement titles, and performItemClick gets the
            // adapter's position and id as a real tap would.
            if (title.equals(((NavigationElement) entries.getAdapter().getItem(i)).getTitle())) {
                entries.performItemClick(null, i, entries.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    /** Opens the new-slideshow dialog of the list and returns its title field. */
    private EditText newSlideshowDialog() {
        list().findViewById(R.id.add_slideshow_button).performClick();
        idle();
        // The title field is looked up in the latest dialog Robolectric recorded.
        return ShadowDialog.getLatestDialog().findViewById(R.id.slideshow_title_edt);
    }

    /** The slideshow list's view as the personal space shows it now. */
    private View list() {
        // Read on every call because the sync replaces the fragment, so a view held from before
        // would no longer be the shown one.
        return space.slideshowListFragment.getView();
    }

    /** The shown rows of the slideshow list holding a view of that id. */
    private List<View> rows(int id) {
        idle();
        RecyclerView recycler = list().findViewById(R.id.slideshow_recyclerview);
        // Measured and laid out at 1080 by 4000 pixels before children are read; without a layout
        // the RecyclerView may have no children, and the tall height lets every row of these short
        // lists be bound.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Rows without that id, such as the footer, are skipped.
            if (recycler.getChildAt(i).findViewById(id) != null) {
                rows.add(recycler.getChildAt(i));
            }
        }
        return rows;
    }

    private List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(id)) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private View row(int id, String text) {
        for (View row : rows(id)) {
            if (text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                return row;
            }
        }
        // The failure message lists the texts that were found.
        throw new AssertionError("no row " + text + " in " + texts(id));
    }

    /** Taps the entry of the popup menu shown last (the list's popup menus are support ones). */
    private void clickPopup(String title) {
        idle();
        // The support popup sits in its own window, the last one added, so its list is searched
        // there.
        List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        ListView entries = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            // Entries are compared by their string form against the wanted title.
            if (title.equals(String.valueOf(entries.getAdapter().getItem(i)))) {
                entries.performItemClick(null, i, entries.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no popup entry " + title);
    }

    /**
     * Depth-first search that returns the view itself or its first matching descendant, or null
     * when none match.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of the dialog fragment shown under that tag. */
    private View dialogView(String tag) {
        idle();
        // Throws NullPointerException when no fragment has that tag, which fails the test.
        return space.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The personal space's sync button; the lists are rebuilt once the sync is done. */
    private void syncButton() {
        // Keeps the list fragment from before the click; the wait ends when a new one is in place
        // and has its view, allowing up to 30 seconds for the background sync.
        Object before = space.slideshowListFragment;
        space.findViewById(R.id.personal_space_refresh_sync_icon).performClick();
        Await.until("the sync", 30000, () -> space.slideshowListFragment != before && space.slideshowListFragment.getView() != null);
    }

    private static void idle() {
        // Runs everything queued on the main looper, including posted fragment transactions and
        // list updates.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
