/*
 * Drives the reader's media paths against a book installed by TestBook. setUp adds extra files to
 * that book: two PDFs, a map file, a video page, a two-track audio page and two new entries in its
 * navigation document. Playback is faked by Robolectric's ShadowMediaPlayer, set to report one
 * minute per track and to record every player created, so tests can inspect each player's state.
 * Each test starts from the reader opened in setUp and drives it through the page's ReaderBridge
 * or through onResourceSelected. It then follows the intents the reader starts into
 * ReaderResourceActivity, an outside viewer or the browser. tearDown stops the reader's local
 * server before the back office.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.presentation.view.fragment.NavigableFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.PdfResourceFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.VideoReaderFragment;
import fr.pelnodex.pubreader.reader.LocalServer;
import fr.pelnodex.pubreader.reader.script.callback.ReaderBridge;
import fr.pelnodex.pubreader.storage.ContentLoader;
import fr.pelnodex.pubreader.storage.StorageUtils;
import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.testing.BackOffice;
import fr.pelnodex.pubreader.testing.TestBook;
import stubserver.BackOfficeServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The book's media and resources, opened from a page of the reader (the test calls the page's
 * LauncherUI callbacks as the page would, with paths from the book's root) or from the reader's
 * resource list, and served by the reader's local server from the book's folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaResourcesTest {

    private static final String USER = "reader";
    private static final String BOOK = TestBook.ISBN;
    /**
     * Written to both PDF paths; the tests compare what the PDF view loads, and what is copied to
     * the cache, with these bytes exactly.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
    /**
     * Written as both MP3 files. Playback length does not come from these bytes but from the media
     * info provider set in setUp.
     */
    private static final byte[] SOUND = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0};

    private Application app;
    private BackOfficeServer server;
    private ActivityController<ReaderActivity> controller;
    private ReaderActivity reader;
    private ReaderBridge page;
    /**
     * Filled in creation order by the create listener set in setUp; the audio test treats index 1
     * as the track at list position 1.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackOffice.start(app);
        server.addUser(USER, "mot-de-passe");
        // Signing in needs the user to exist on the back office, hence addUser just before.
        BackOffice.signIn(USER, "mot-de-passe");
        TestBook.install(app);
        // Every path below is resolved against the book's resources folder, the same root from
        // which the page's paths and the local server's URLs start.
        File root = StorageUtils.getResourcesDir(app, BOOK);
        write(root, "OEBPS/doc1.pdf", PDF);
        write(root, "OEBPS/docs/fiche.pdf", PDF);
        write(root, "OEBPS/docs/carte.kml", "<kml/>".getBytes(StandardCharsets.UTF_8));
        // The loop attribute is what the video test relies on when it expects the video to start
        // again at completion.
        write(root, "OEBPS/video1.xhtml", html("Film", "<video class=\"pelnodex-resizable-video\" loop=\"loop\" poster=\"media/affiche.png\">"
                + "<source src=\"media/film.mp4\" type=\"video/mp4\"/></video>"));
        // One audio element has a source child and the other has src on the element itself, with a
        // path that goes up a folder and back. The audio test expects both to resolve, giving two
        // tracks.
        write(root, "OEBPS/audio1.xhtml", html("Duo", "<audio><source src=\"media/voix.mp3\" type=\"audio/mpeg\"/></audio>"
                + "<audio src=\"../OEBPS/media/piano.mp3\" type=\"audio/mpeg\"></audio>"));
        write(root, "OEBPS/media/voix.mp3", SOUND);
        write(root, "OEBPS/media/piano.mp3", SOUND);
        // The resource list gets an audio page and a web link.
        File nav = new File(root, "OEBPS/nav.xhtml");
        // Splices a third chapter into the installed navigation document before its closing tags.
        // String.replace changes nothing when the marker is absent, so the marker must match the
        // installed file exactly, or the audio entry and web link never reach the resource list.
        write(root, "OEBPS/nav.xhtml", new String(Files.readAllBytes(nav.toPath()), StandardCharsets.UTF_8).replace("</ol></nav></body>",
                "<li><span>Chapitre 3</span><ol><li><a href=\"OEBPS/audio1.xhtml\" class=\"pelnodex-open-audio\">Duo</a></li>"
                        + "<li><a href=\"https://www.example.org/atlas\">Atlas</a></li></ol></li></ol></nav></body>").getBytes(StandardCharsets.UTF_8));
        TestBook.storeAsTheSyncDoes(app, USER);
        // Every track the app plays lasts a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // openReader runs last, so the reader opens on the finished book with the media shadows
        // already set.
        openReader();
    }

    @After
    public void tearDown() {
        // The reader's local server serves the book's files and is separate from the back-office
        // stub, so it is stopped on its own.
        ServiceLocator.getReaderManager().stopServer();
        server.stop();
    }

    @Test
    public void aPdfOpensInTheResourceScreenAndSwipesTurnItsSlides() throws Exception {
        // onOpenPdf starts ReaderResourceActivity for a result. Robolectric does not launch it, so
        // the test builds the activity from the recorded intent.
        page.onOpenPdf("OEBPS/doc1.pdf");
        Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
        ReaderResourceActivity resource = Robolectric.buildActivity(ReaderResourceActivity.class, intent).setup().get();
        PdfResourceFragment pdf = (PdfResourceFragment) resource.getSupportFragmentManager().findFragmentById(R.id.container);
        WebView view = pdf.getView().findViewById(R.id.pdfview);
        Await.until("the PDF", 10000, () -> shadowOf(view).getLastLoadedUrl() != null);
        // The URL the PDF view loads is a file path, and reading that file back must give PDF
        // unchanged.
        assertArrayEquals(PDF, Files.readAllBytes(new File(Uri.parse(shadowOf(view).getLastLoadedUrl()).getPath()).toPath()));

        // In a slideshow, a swipe across the PDF goes to the next or previous slide.
        List<String> moves = record(pdf);
        // A left-to-right swipe must record next and a right-to-left one previous, so the list
        // ends as next then previous.
        swipe(view, 1);
        swipe(view, -1);
        assertEquals(List.of("next", "previous"), moves);
    }

    @Test
    public void anExternalResourceIsDownloadedAndOfferedToAViewerOrElseTheStore() throws Exception {
        page.onOpenExternalResource("OEBPS/docs/fiche.pdf");
        // The file is downloaded before the viewer starts, so the test polls for the started
        // activity instead of reading it straight away.
        Await.until("the viewer", 10000, () -> shadowOf(reader).peekNextStartedActivity() != null);
        Intent view = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The data URI comes from the app's FileProvider and carries the read grant, so an outside
        // viewer can open a file held in the app's cache.
        assertEquals("com.samirediteur.isamir.fileprovider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("fiche.pdf", view.getData().getLastPathSegment());
        // The file is copied into the external cache directory under its own last path segment,
        // byte for byte.
        assertArrayEquals(PDF, Files.readAllBytes(new File(reader.getExternalCacheDir(), "fiche.pdf").toPath()));

        // No application opens a map file: the user is sent to the store.
        shadowOf(app).checkActivities(true);
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Search");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);
        String missing = app.getString(R.string.reader_application_missing);
        page.onOpenExternalResource("OEBPS/docs/carte.kml");
        // The wait also checks the dialog's title, so an earlier dialog still held as the latest
        // cannot end it.
        Await.until("the dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && missing.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button searches the store for the file's extension followed by the word
        // reader: kml gives q=kml%20reader.
        assertEquals("market://search?q=kml%20reader", shadowOf(reader).getNextStartedActivity().getDataString());
    }

    @Test
    public void aVideoPlaysSeeksLoopsHidesItsControlsAndGoesToASlideshow() {
        // The class name pelnodex-open-video selects the video viewer, which is why the fragment
        // below is cast to VideoReaderFragment.
        page.onOpenResource("OEBPS/video1.xhtml", "pelnodex-open-video");
        ActivityController<ReaderResourceActivity> screen = Robolectric.buildActivity(ReaderResourceActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup();
        ReaderResourceActivity resource = screen.get();
        VideoReaderFragment fragment = (VideoReaderFragment) resource.getSupportFragmentManager().findFragmentById(R.id.container);
        View root = fragment.getView();
        VideoView video = root.findViewById(R.id.resourceViewView);
        Await.until("the video", 10000, () -> shadowOf(video).getVideoURIString() != null);
        // The video streams from the reader's local server on loopback. Its path is the page's
        // relative source resolved against the page's folder: OEBPS/ plus media/film.mp4.
        assertEquals("http://127.0.0.1:" + LocalServer.PORT + "/OEBPS/media/film.mp4", shadowOf(video).getVideoURIString());
        // The name shown is the page's title element.
        assertEquals("Film", ((TextView) root.findViewById(R.id.tvVideoName)).getText().toString());
        // The action bar is hidden while the video shows; the end of the test checks that pausing
        // the screen brings it back.
        assertFalse(resource.getSupportActionBar().isShowing());
        View overlay = root.findViewById(R.id.ivVideoOverlayImage);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        root.findViewById(R.id.ivVideoPlay).performClick();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(View.GONE, overlay.getVisibility());
        // The shadow reports no duration until one is set. 90000 ms is 01:30 in the time label
        // checked below.
        shadowOf(video).setDuration(90000);
        SeekBar seekBar = root.findViewById(R.id.sbVideoSeekbar);
        // The seek goes through the fragment's listener methods, start tracking then stop, around
        // the change of progress, so the fragment sees a drag ending at 30000.
        fragment.onStartTrackingTouch(seekBar);
        seekBar.setMax(90000);
        seekBar.setProgress(30000);
        fragment.onStopTrackingTouch(seekBar);
        assertEquals(30000, video.getCurrentPosition());
        // Idling 200 ms lets the posted time update run, which writes position/duration as mm:ss:
        // 30000 ms gives 00:30 and 90000 ms gives 01:30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("00:30/01:30", ((TextView) root.findViewById(R.id.tvVideoTime)).getText().toString());

        // The page asks for a loop: at its end the video starts again.
        root.findViewById(R.id.ivVideoPlay).performClick();
        // Completion is fired by hand with a null player. The fragment restarts playback because
        // of the page's loop attribute, so the state is START again.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // The controls fade out after 3 s and come back on a tap.
        View controls = root.findViewById(R.id.rlVideoControls);
        // Four seconds covers the 3 s fade delay with a margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.INVISIBLE, controls.getVisibility());
        View container = root.findViewById(R.id.resourceViewContainer);
        long now = SystemClock.uptimeMillis();
        // A down, then an up 50 ms later at the same point, makes a tap; the following 500 ms idle
        // lets the controls show again.
        container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, controls.getVisibility());

        root.findViewById(R.id.addToSlideshow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is found by its tag only after the looper has run the transaction
        // that adds it.
        View add = resource.getSupportFragmentManager().findFragmentByTag("AddSlideshowSlideFragment").getView();
        ((EditText) add.findViewById(R.id.slideshow_add_slideshow_name)).setText("Films");
        add.findViewById(R.id.slideshow_add_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the first slide of the first slideshow, so the store must hold no other slideshow
        // when this test runs.
        Presentation.Slide slide = ServiceLocator.getReaderManager().getSlideshowStore().getSlideshows().get(0).getSlides().get(0);
        assertEquals(Presentation.Slide.SlideType.SlideSubType.VIDEO, slide.getSubType());
        assertEquals("OEBPS/video1.xhtml", slide.getHref());
        assertEquals("Film", slide.getName());

        // Leaving the video gives the screen its action bar back.
        root.findViewById(R.id.ivVideoClose).performClick();
        assertTrue(resource.isFinishing());
        // The action bar is restored on pause, not on finishing, so the screen is paused before
        // the check.
        screen.pause();
        assertTrue(resource.getSupportActionBar().isShowing());
    }

    @Test
    public void theResourceListsAudioStreamsFromThePageAndItsTracksPlayMuteAndClose() {
        // Chosen from the resource list rather than from the page. The wait lasts until the
        // playlist player exists and both tracks are prepared.
        reader.onResourceSelected(ContentLoader.findEntryByHref("OEBPS/audio1.xhtml"));
        Await.until("the tracks", 10000, () -> reader.playlistPlayer != null && reader.playlistPlayer.isPrepared());
        assertTrue(reader.isAudioPlayerShown());
        assertEquals("Duo", ((TextView) reader.audioPlayerView.findViewById(R.id.media_title_textview)).getText().toString());
        assertEquals(2, reader.playlistPlayer.getTracks().size());

        reader.audioPlayerView.findViewById(R.id.media_play_pause_button).performClick();
        // One play button starts every track's player together.
        for (MediaPlayer player : players) {
            assertTrue(player.isPlaying());
        }
        // The track list mutes the piano.
        reader.audioPlayerView.findViewById(R.id.show_list_of_track).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((ListView) popup.getContentView().findViewById(R.id.track_list)).performItemClick(null, 1, 1);
        assertEquals(0f, shadowOf(players.get(1)).getLeftVolume(), 0f);
        assertArrayEquals(new boolean[]{true, false}, reader.playlistPlayer.getSelection());
        assertTrue(players.get(1).isPlaying());

        reader.audioPlayerView.findViewById(R.id.media_close_button).performClick();
        // Closing releases the players. After idling, the first player is in the END state and the
        // track popup is no longer showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reader.isAudioPlayerShown());
        assertFalse(popup.isShowing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void aMissingVideoSaysSoAndAWebLinkOpensTheBrowser() {
        // video9.xhtml is never written in setUp, so loading fails and the name field shows the
        // load error instead of a title.
        page.onOpenResource("OEBPS/video9.xhtml", "pelnodex-open-video");
        ReaderResourceActivity resource = Robolectric.buildActivity(ReaderResourceActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        TextView name = resource.findViewById(R.id.tvVideoName);
        Await.until("the error", 10000, () -> name.getText().length() > 0);
        assertEquals(app.getString(R.string.reader_video_load_error), name.getText().toString());

        // A web link in the resource list opens as a plain ACTION_VIEW intent with the link as its
        // data.
        reader.onResourceSelected(ContentLoader.findEntryByHref("https://www.example.org/atlas"));
        Intent browser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/atlas", browser.getDataString());
    }

    /** Opens the reader on the book, as the shelf does, and takes the page's LauncherUI. */
    private void openReader() {
        // TestBook.openReader gives the controller, and readerPage gives the fragment holding the
        // WebView. The bridge is taken from that WebView shadow's registered JavaScript
        // interfaces.
        controller = TestBook.openReader(app, USER);
        reader = controller.get();
        page = (ReaderBridge) shadowOf((WebView) TestBook.readerPage(controller).getView().findViewById(R.id.webview))
                .getJavascriptInterface("LauncherUI");
    }

    /** The slide moves the fragment asks for, as a slideshow takes them. */
    private static List<String> record(NavigableFragment fragment) {
        // Moves are appended in the order the fragment asks for them, so the list can be compared
        // as a whole.
        List<String> moves = new ArrayList<>();
        fragment.setNavigationListener(new NavigableFragment.NavigationListener() {
            @Override
            public void onPrevious() {
                moves.add("previous");
            }

            @Override
            public void onNext() {
                moves.add("next");
            }
        });
        return moves;
    }

    /** A one-finger fling across the view: direction 1 is left to right. */
    private static void swipe(View view, int direction) {
        long down = SystemClock.uptimeMillis();
        // The swipe starts near the left edge going right, or near the right edge going left.
        // Either way the finger travels 4 × 80 = 320 px: 50 to 370, or 450 to 130.
        float x = direction > 0 ? 50 : 450;
        for (int i = 0; i <= 4; i++) {
            // Five events at 10 ms steps: a down at i = 0, moves at 1 to 3, and an up at 4.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, x + direction * i * 80, 100, 0);
            view.dispatchTouchEvent(event);
            // Each event is recycled once dispatched, since MotionEvent.obtain takes it from a
            // shared pool.
            event.recycle();
        }
    }

    private static byte[] html(String title, String body) {
        // Wraps the title and body in an XHTML document with an XML declaration, encoded as UTF-8.
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
                + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static void write(File root, String path, byte[] bytes) throws Exception {
        File file = new File(root, path);
        // Parent folders are created first, so paths several levels deep can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }
}
