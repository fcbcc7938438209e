/*
 * Runs the per-book sync through SyncLauncher.startSync against an in-process back office, while a
 * SecondDevice of the same user posts, changes and deletes annotations and slideshows on the
 * server's side. setUp creates the user and the book, signs in, and registers a ReaderManager in
 * ServiceLocator that holds this test's AnnotationSet and SlideshowStore, which are the stores the
 * sync reads and writes. Each test edits local data through those stores and remote data through
 * the tablet, calls sync(), then checks both sides. sync() builds a new launcher for every run and
 * waits for its completion callback. While it waits, it completes pending DownloadManager
 * requests, because received recordings arrive as downloads.
 */
package fr.pelnodex.pubreader.business.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.samirediteur.isamir.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.AnnotationSet;
import fr.pelnodex.pubreader.business.content.ReaderManager;
import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.domain.model.LocalBook;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.storage.StorageUtils;
import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.testing.BackOffice;
import fr.pelnodex.pubreader.testing.DownloadManagerDriver;
import fr.pelnodex.pubreader.testing.SecondDevice;
import fr.pelnodex.pubreader.testing.TestBook;
import stubserver.BackOfficeServer;
import stubserver.User;

/**
 * The per-book sync as the reader starts it once its book has loaded (and the personal space's
 * sync button later): SyncLauncher.startSync against the stand-in back office, with a second
 * device of the same user changing the server's side.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSyncTest {

    /**
     * The server paths in the tests spell out "b1", so this id and those strings must change
     * together.
     */
    private static final String EPUB = "b1";
    /**
     * The two recordings differ so that an assertion can tell which side's audio arrived where.
     */
    private static final byte[] RECORDING = "m4a recording".getBytes(StandardCharsets.UTF_8);
    private static final byte[] OTHER_RECORDING = "m4a from the tablet".getBytes(StandardCharsets.UTF_8);

    private Application app;
    private BackOfficeServer server;
    private SecondDevice tablet;
    private Activity activity;
    private AnnotationSet annotations;
    private SlideshowStore slideshows;
    private SyncLauncher launcher;
    /**
     * Set only by the callback that each startSync receives; the test thread polls it through
     * Await.
     */
    private boolean completed;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackOffice.start(app);
        // The user must exist before the book is given to it, and before both the tablet and this
        // device sign in with the same credentials.
        server.addUser("lea", "mot-de-passe");
        server.addBook(EPUB, "Livre");
        server.giveBook("lea", EPUB);
        tablet = new SecondDevice(server, "lea", "mot-de-passe");
        BackOffice.signIn("lea", "mot-de-passe");

        // The reader's set-up (ReaderActivity) and its book load, after which the sync starts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestBook.install(activity);
        // The local book carries the same id as the server's book, so the sync matches the two.
        LocalBook book = new LocalBook(EPUB);
        book.setIsbn(TestBook.ISBN);
        book.setOwner("lea");
        ReaderManager reader = new ReaderManager(activity);
        reader.setBook(book);
        // Both stores are scoped to the same user and book as the server data, and the tests keep
        // them to edit local data directly.
        annotations = new AnnotationSet("lea", EPUB);
        slideshows = new SlideshowStore("lea", EPUB);
        reader.setAnnotationSet(annotations);
        reader.setSlideshowStore(slideshows);
        // Registered globally so the sync finds the reader, and so tearDown can reach its server
        // through the same lookup.
        ServiceLocator.setReaderManager(reader);
        TestBook.load(reader, book);
    }

    @After
    public void tearDown() {
        // Each test builds a new reader, so stopping its server here keeps it from outliving the
        // test.
        ServiceLocator.getReaderManager().stopServer();
        server.stop();
    }

    @Test
    public void aBookInStepWithTheServerSendsNothing() throws Exception {
        // The first sync uploads this note, so the local side and the server end up in step before
        // the measured run.
        note("Une note");
        sync();
        // Requests are counted before the second run so that the sublist below holds only the
        // second run's traffic.
        int before = server.requests().size();

        sync();

        List<String> requests = server.requests();
        // A sync with nothing to send stops after the book's deep-updated-at check and makes no
        // annotation or slideshow calls.
        assertEquals(List.of("GET /api/1.7/epubs/b1/deep-updated-at"), requests.subList(before, requests.size()));
        assertFalse(launcher.progressDialog.isShowing());
    }

    @Test
    public void annotationsAndRecordingsTravelBothWays() throws Exception {
        Annotation text = note("Ma note");
        Annotation audio = recording();
        // Three remote annotations: a text note, an audio note with a recording, and an audio note
        // posted with null bytes, that is, with no recording.
        String theirs = tablet.postAnnotation(EPUB, web("text", "Leur note", 1000), null);
        String theirAudio = tablet.postAnnotation(EPUB, web("audio", "", 1000), OTHER_RECORDING);
        String unrecorded = tablet.postAnnotation(EPUB, web("audio", "", 1000), null);
        sync();

        // The sync stores the server ids on its own copies.
        text = AnnotationSet.getAnnotationById(text.getId());
        audio = AnnotationSet.getAnnotationById(audio.getId());
        assertEquals("Ma note", onServer(text.getServerId()).get("content").getAsString());
        assertArrayEquals(RECORDING, server.audio(audio.getServerId()));
        assertEquals("Leur note", local(theirs).getContent());
        // The label of a received audio note holds the path of the recording file downloaded on
        // this device.
        assertArrayEquals(OTHER_RECORDING, Files.readAllBytes(new File(local(theirAudio).getLabel()).toPath()));

        // Changes and deletions: here as the annotation dialog makes them, there on the tablet.
        text.setContent("Ma note changee");
        // The newer modification time makes the local change the latest one for this annotation.
        text.setModifiedAt(new Date().getTime());
        annotations.saveAnnotation(text);
        // The deletion is stamped with a time as well, and the server then keeps the annotation
        // flagged deleted (checked below) instead of dropping it.
        audio.setModifiedAt(new Date().getTime());
        annotations.deleteAnnotation(audio);
        // A 2 ms gap gives the tablet's changes later timestamps than the local ones just made.
        Thread.sleep(2);
        tablet.send("PUT", "/epubs/b1/annotations/" + theirs, web("text", "Leur note changee", System.currentTimeMillis()));
        // The path is taken now, since after the sync local(theirAudio) is null and the file
        // should be gone.
        String theirFile = local(theirAudio).getLabel();
        tablet.send("DELETE", "/epubs/b1/annotations/" + theirAudio, null);
        tablet.send("PUT", "/epubs/b1/annotations/" + unrecorded, web("audio", "Sans son", System.currentTimeMillis()));
        sync();

        assertEquals("Ma note changee", onServer(text.getServerId()).get("content").getAsString());
        // The deleted annotation is still listed by the server, with deleted set to true.
        assertTrue(onServer(audio.getServerId()).get("deleted").getAsBoolean());
        assertNull(AnnotationSet.getAnnotationById(audio.getId()));
        assertEquals("Leur note changee", local(theirs).getContent());
        assertNull(local(theirAudio));
        assertFalse(new File(theirFile).exists());
        // An audio note changed remotely without a recording still gets its new content locally.
        assertEquals("an audio note changed there with no recording", "Sans son", local(unrecorded).getContent());
    }

    @Test
    public void slideshowsTravelBothWaysAndDeletionsToo() throws Exception {
        Presentation mine = new Presentation();
        mine.setTitle("Mon diaporama");
        mine.setDate(new Date());
        mine.setUserId("lea");
        mine.setBookId(EPUB);
        SlideshowStore.addSlideshow(mine);
        // The slideshow is re-read from the store to get the instance that the store has given an
        // id.
        mine = slideshows.getSlideshows().get(0);
        // The first slide is kept so that the drawing below can be attached to its slide id.
        Presentation.Slide first = blankSlide(mine, "Un");
        blankSlide(mine, "Deux");
        // A drawing on the slide, as the slideshow's graphical layer saves it.
        Annotation onFirst = note("{\"trait\":1}");
        onFirst.setType(Annotation.AnnotationType.GRAPHICAL);
        onFirst.setOrigin(Annotation.AnnotationOrigin.SLIDESHOW);
        onFirst.setSlideId(first.getSlideId());
        annotations.saveAnnotation(onFirst);

        JsonObject json = new JsonObject();
        json.addProperty("name", "Leur diaporama");
        // A modification date of 1000 ms is far older than any local change, so these remote items
        // carry old timestamps.
        json.addProperty("modificationDate", 1000);
        String theirs = tablet.send("POST", "/epubs/b1/slideshows", json).get("id").getAsString();
        // Trois is posted before Quatre, and the order sent below swaps them. The expected local
        // result is therefore Quatre at position 0 and Trois at position 1.
        String three = tablet.send("POST", "/epubs/b1/slideshows/" + theirs + "/slides", slide("Trois", 1000)).get("id").getAsString();
        String four = tablet.send("POST", "/epubs/b1/slideshows/" + theirs + "/slides", slide("Quatre", 1001)).get("id").getAsString();
        JsonObject remark = web("graphic", "", 1000);
        remark.addProperty("origin", "slideshow");
        remark.addProperty("graphicData", "{\"trait\":2}");
        tablet.send("POST", "/epubs/b1/slideshows/" + theirs + "/slides/" + three + "/annotations", remark);
        JsonObject order = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(four);
        ids.add(three);
        order.add("order", ids);
        tablet.send("PUT", "/epubs/b1/slideshows/" + theirs + "/slides", order);
        sync();

        mine = SlideshowStore.getSlideshowById(mine.getId());
        // The server's record of the uploaded slideshow; the same object is checked again after
        // the second sync for its deleted flag.
        User.Slideshow sent = server.user("lea").slideshows.get(mine.getServerId());
        assertEquals("Mon diaporama", sent.json.get("name").getAsString());
        List<String> names = new ArrayList<>();
        // The slide names are read in the server's slide order, which must match the local
        // positions 0 and 1.
        for (String id : sent.order) {
            names.add(sent.slides.get(id).json.get("name").getAsString());
        }
        assertEquals(List.of("Un", "Deux"), names);
        // The first slide in server order is "Un", the slide that carries the local drawing.
        JsonObject sentNote = sent.slides.get(sent.order.get(0)).annotations.values().iterator().next();
        assertEquals("{\"trait\":1}", sentNote.get("graphicData").getAsString());
        Presentation received = null;
        // The received slideshow is found by the server id the tablet got back.
        for (Presentation presentation : slideshows.getSlideshows()) {
            if (theirs.equals(presentation.getServerId())) {
                received = presentation;
            }
        }
        assertNotNull(received);
        names.clear();
        String threeHere = null;
        for (Presentation.Slide slide : SlideshowStore.getSlideshowById(received.getId()).getSlides()) {
            names.add(slide.getPosition() + " " + slide.getName());
            // The ternary keeps the earlier value on non-matching slides, so it ends up with the
            // local slide id of the slide whose server id is Trois.
            threeHere = three.equals(slide.getServerId()) ? slide.getSlideId() : threeHere;
        }
        // Sorting on the "position name" strings puts the slides in position order, since the
        // positions here are single digits.
        names.sort(null);
        assertEquals(List.of("0 Quatre", "1 Trois"), names);
        // The tablet's drawing on slide Trois lands under the local id of that slide.
        assertEquals("{\"trait\":2}", annotations.getAnnotationListBySlideId(threeHere).get(0).getContent());

        // Deleted here as the slideshow menu does it, and there on the tablet.
        mine.setDate(new Date());
        // The slideshow is deleted locally by flagging it and updating it with a new date, not by
        // removing the row.
        mine.setDeleted(true);
        SlideshowStore.updateSlideshow(mine);
        // The sync compares the latest change here and there: two changes in the same millisecond
        // would look in step.
        Thread.sleep(2);
        tablet.send("DELETE", "/epubs/b1/slideshows/" + theirs, null);
        sync();

        assertTrue(sent.json.get("deleted").getAsBoolean());
        // The list is empty: the local slideshow deleted here and the one deleted on the tablet
        // are both gone from it.
        assertEquals(0, slideshows.getSlideshows().size());
    }

    @Test
    public void cancelStopsBetweenItemsAndANetworkErrorEndsTheSync() throws Exception {
        // Three notes give the sync several items, so a cancel can land between them.
        for (String content : new String[]{"Une", "Deux", "Trois"}) {
            note(content);
        }
        launcher = new SyncLauncher(activity);
        completed = false;
        launcher.startSync(() -> completed = true);
        // startSync shows a first progress dialog, and the launcher replaces it later; the wait
        // polls for a different instance.
        ProgressDialog first = launcher.progressDialog;
        Await.until("the second dialog", 10000, () -> launcher.progressDialog != first);
        // The negative button of the second dialog cancels the sync.
        launcher.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Await.until("the end of the sync", 20000, () -> completed);

        // Only one annotation was sent before the cancel took effect, and no slideshow request was
        // made, so the cancel stops the whole sync.
        assertEquals(1, server.annotations("lea", EPUB).size());
        assertFalse(String.join(",", server.requests()).contains("/slideshows"));
        assertFalse(launcher.progressDialog.isShowing());
        sync();
        // A full sync afterwards sends the two remaining notes.
        assertEquals(3, server.annotations("lea", EPUB).size());

        server.stop();
        sync();
        // With the server stopped, the sync ends with the no-network toast and dismisses its
        // progress dialog.
        assertEquals(activity.getString(R.string.shelf_error_sync_no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(launcher.progressDialog.isShowing());
    }

    /** One sync as the reader starts it, with the host doing the download manager's part. */
    private void sync() {
        // A new launcher for every run, so launcher.progressDialog always belongs to the latest
        // sync.
        launcher = new SyncLauncher(activity);
        completed = false;
        launcher.startSync(() -> completed = true);
        DownloadManagerDriver downloads = new DownloadManagerDriver(app);
        // Pending downloads are completed while waiting, because nothing else finishes the
        // download requests the sync makes.
        Await.until("the sync", 30000, () -> completed, downloads::completePending);
    }

    /**
     * Creates a reader text note on chapter1 and adds it to the store, which gives it its id.
     */
    private Annotation note(String content) throws InterruptedException {
        Annotation annotation = new Annotation(EPUB);
        annotation.setType(Annotation.AnnotationType.TEXT);
        annotation.setOrigin(Annotation.AnnotationOrigin.READER);
        annotation.setIdRef("chapter1");
        annotation.setContent(content);
        // Ids are the book id and the time in milliseconds.
        Thread.sleep(2);
        annotations.addAnnotation(annotation);
        return annotation;
    }

    private Annotation recording() throws Exception {
        Annotation annotation = note("");
        // The type is changed after the note is added, so saveAnnotation below is what stores the
        // audio type and the label.
        annotation.setType(Annotation.AnnotationType.AUDIO);
        // The recording is written to the file the app uses for this annotation id with an .m4a
        // extension.
        File file = StorageUtils.getAnnotationFile(app, annotation.getId(), ".m4a");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), RECORDING);
        // The label holds the absolute path, which is where the recording is taken from for
        // upload.
        annotation.setLabel(file.getAbsolutePath());
        annotations.saveAnnotation(annotation);
        return annotation;
    }

    /**
     * Appends a blank slide at the end: its position is the current slide count, so the first call
     * gives 0 and the second gives 1.
     */
    private Presentation.Slide blankSlide(Presentation slideshow, String name) throws InterruptedException {
        Presentation.Slide slide = new Presentation.Slide();
        slide.setType(Presentation.Slide.SlideType.BLANK);
        slide.setName(name);
        slide.setIdRef("");
        slide.setPosition(SlideshowStore.getItemCount(slideshow.getId()));
        Thread.sleep(2);
        slideshows.addItemToSlideshow(slide, SlideshowStore.getSlideshowById(slideshow.getId()));
        // The slide is re-read from the store by name so that the returned one carries its stored
        // ids; if names repeat, the last match wins.
        for (Presentation.Slide stored : SlideshowStore.getSlideshowById(slideshow.getId()).getSlides()) {
            slide = name.equals(stored.getName()) ? stored : slide;
        }
        return slide;
    }

    /**
     * Builds a reader annotation as the server takes it, on chapter2, with its modification date
     * in milliseconds.
     */
    private static JsonObject web(String type, String content, long modificationDate) {
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("origin", "reader");
        json.addProperty("idref", "chapter2");
        json.addProperty("content", content);
        json.addProperty("modificationDate", modificationDate);
        return json;
    }

    /**
     * Builds a blank slide as the server takes it; it needs no idref.
     */
    private static JsonObject slide(String name, long modificationDate) {
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        json.addProperty("type", "blank");
        json.addProperty("idref", "");
        json.addProperty("modificationDate", modificationDate);
        return json;
    }

    /**
     * A linear scan of the user's server annotations; it returns null when no id matches.
     */
    private JsonObject onServer(String serverId) {
        for (JsonObject annotation : server.annotations("lea", EPUB)) {
            if (annotation.get("id").getAsString().equals(serverId)) {
                return annotation;
            }
        }
        return null;
    }

    /**
     * Looks only at reader-origin annotations and returns null when none has the server id;
     * serverId must not be null.
     */
    private Annotation local(String serverId) {
        for (Annotation annotation : annotations.getAnnotationsByOrigin(Annotation.AnnotationOrigin.READER)) {
            if (serverId.equals(annotation.getServerId())) {
                return annotation;
            }
        }
        return null;
    }
}
