/*
 * Exercises the shelf's download, cancel, update, delete and open paths through ShelfManager and
 * DefaultLibrary against a BackOfficeServer holding three books given to one user. Each test opens
 * the shelf by signing in and syncing. It then waits with Await while StartedServices.run drives
 * the services the app started and DownloadManagerDriver completes the file requests they queued.
 * Results are checked in the library's download status, the files under StorageUtils paths, the
 * server's per-book download count and the toasts shown.
 */
package fr.pelnodex.pubreader.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.samirediteur.isamir.R;

import java.io.File;
import java.io.IOException;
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

import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.LocalBook;
import fr.pelnodex.pubreader.library.DefaultLibrary;
import fr.pelnodex.pubreader.storage.DateFormatter;
import fr.pelnodex.pubreader.storage.StorageUtils;
import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.testing.BackOffice;
import fr.pelnodex.pubreader.testing.DownloadManagerDriver;
import fr.pelnodex.pubreader.testing.StartedServices;
import fr.pelnodex.pubreader.testing.SyncedUser;
import stubserver.BackOfficeServer;
import stubserver.User;

/**
 * The shelf's book jobs (ShelfManager, as the shelf screen calls it) against the stand-in server;
 * the test does the download manager's part and runs the services the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {

    /**
     * Compared with the class name of the component started when a book is allowed to open.
     */
    private static final String READER = "fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity";

    private Application app;
    private BackOfficeServer server;
    private DownloadManagerDriver downloads;
    private DefaultLibrary library;
    private ShelfManager shelf;
    /** Book ids unique to the test: the download service keeps its per-book state in statics. */
    private String first;
    private String second;
    private String third;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackOffice.start(app);
        server.addUser("lea", "secret");
        // The letter prefixes keep the three ids distinct even if two nanoTime calls return the
        // same value, and the time keeps them distinct from earlier tests.
        first = "a" + System.nanoTime();
        second = "b" + System.nanoTime();
        third = "c" + System.nanoTime();
        for (String id : new String[]{first, second, third}) {
            server.addBook(id, "Livre " + id);
            // Every book is both in the server's catalogue and owned by the user, so the library
            // can find all three after sync.
            server.giveBook("lea", id);
        }
        // Created per test; it holds the download requests the app makes until the test completes
        // or starts them.
        downloads = new DownloadManagerDriver(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void twoBooksDownloadAtOnce() {
        openShelf();
        List<Integer> progress = new ArrayList<>();
        // Collects progress values only for the first book; -1 is the default when the extra is
        // missing, so the checks below also prove every broadcast carried a progress.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (first.equals(intent.getStringExtra("com.example.reader.broadcast.extra.BROADCAST_EXTRA_BOOK_ID"))) {
                    progress.add(intent.getIntExtra("com.example.reader.broadcast.extra.BROADCAST_EXTRA_PROGRESS", -1));
                }
            }
        }, new IntentFilter("com.example.reader.broadcast.BROADCAST_BOOK_DOWNLOAD_PROGRESS"));

        // The full download (EPUB, unzip, header, search index, thumbnails, unzip) and, beside it,
        // the shelf's own download of the .jdp package.
        shelf.fetchBook(library.findBook(first), null, true);
        shelf.fetchBook(library.findBook(second), null, false);

        // Both downloads are started before either is awaited, so the two run side by side.
        awaitStatus(first, Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL);
        awaitStatus(second, Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL);
        for (String id : new String[]{first, second}) {
            assertDownloaded(id);
            // The server counted exactly one download per book, so neither path fetched a book
            // twice.
            assertEquals(1, server.user("lea").books.get(id).downloadCount);
        }
        // More than two values means progress was reported between start and end, and the last
        // value must be 100.
        assertTrue(progress.size() > 2);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertFalse(progress.contains(-1));
        // The shelf, built again from the database, finds them downloaded.
        shelf.reloadShelf();
        assertEquals(Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL, library.findBook(first).getDownloadStatus());
        assertEquals(Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL, library.findBook(second).getDownloadStatus());
    }

    @Test
    public void cancellingStopsTheDownloadAndGivesTheSlotBack() {
        openShelf();
        shelf.fetchBook(library.findBook(first), null, true);
        // Waits until the service has queued a file request, then starts the pending requests so
        // the cancel reaches a download already under way.
        Await.until("a file request", 20000, () -> !downloads.heldIds().isEmpty(), () -> StartedServices.run(app));
        downloads.startPending();

        DownloadBookManager.getInstance().cancelDownload(first);

        // The cancel counts as done once the driver holds no request and the server's download
        // count for the book is back to zero, meaning the slot was given back.
        Await.until("the cancel", 20000, () -> downloads.heldIds().isEmpty()
                && server.user("lea").books.get(first).downloadCount == 0, () -> StartedServices.run(app));
        assertEquals(Book.DownloadStatus.DOWNLOAD_STATUS_CANCELED, library.findBook(first).getDownloadStatus());
        assertFalse(BookDownloadService.isDownloading(first));
        // The later steps never start.
        pump(5000);
        // Five more seconds of running services and completing downloads must queue nothing new
        // and leave neither the EPUB nor its resources on disk.
        assertTrue(downloads.heldIds().isEmpty());
        assertFalse(StorageUtils.getBookEpubFile(app, first).exists());
        assertFalse(StorageUtils.getResourcesDir(app, first).exists());
    }

    @Test
    public void updatingThenDeletingABook() throws IOException {
        openShelf();
        shelf.fetchBook(library.findBook(first), null, false);
        awaitStatus(first, Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL);
        // A file the download never writes, so its disappearance shows the old copy was removed.
        File stale = new File(StorageUtils.getEpubDir(app, first), "stale");
        assertTrue(stale.createNewFile());

        // Update: the local copy goes, the slot is given back and taken again, the book comes back.
        // The old copy's status stands until its deletion ends, so the wait sees that end first.
        shelf.downloadBook(library.findBook(first));
        Await.until("the old copy to go", 20000, () -> !stale.exists()
                        && library.findBook(first).getDownloadStatus() != Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL,
                () -> StartedServices.run(app), downloads::completePending);
        // Sixty seconds, because this wait covers the whole download a second time.
        Await.until("the update", 60000, () -> StorageUtils.getBookEpubFile(app, first).exists()
                        && library.findBook(first).getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL,
                () -> StartedServices.run(app), downloads::completePending);
        assertDownloaded(first);
        // Still one: the update gave the slot back before taking it again.
        assertEquals(1, server.user("lea").books.get(first).downloadCount);

        shelf.deleteBook(library.findBook(first));
        // The deletion must give the slot back, remove the EPUB, unpin the user's book, reset the
        // library status to unknown and clear the service's success status for the book.
        Await.until("the deletion", 20000, () -> server.user("lea").books.get(first).downloadCount == 0
                        && !StorageUtils.getBookEpubFile(app, first).exists()
                        && !ServiceLocator.getUserBookRepository().getUserBook(first, "lea").isPinned()
                        && library.findBook(first).getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_UNKNOWN
                        && BookDownloadService.getBookStatus(first) != BookDownloadService.DownloadStatus.SUCCESS,
                () -> StartedServices.run(app));
        // The EPUB folder stays but is empty, so the stale file went with the copy.
        assertEquals(0, StorageUtils.getEpubDir(app, first).list().length);
        // The cancel the deletion sends leaves no failure behind: the shelf, built again, agrees.
        shelf.reloadShelf();
        assertEquals(Book.DownloadStatus.DOWNLOAD_STATUS_UNKNOWN, library.findBook(first).getDownloadStatus());
    }

    @Test
    public void aBookOpensOnlyWithinItsDownloadLimitAndBeforeItExpires() {
        User.UserBook limited = server.user("lea").books.get(second);
        // With limit and count both at 1 and the book not associated, the second book has used its
        // only download.
        limited.downloadLimit = 1;
        limited.downloadCount = 1;
        limited.isAssociated = false;
        // The third book expired one day (86400000 ms) ago.
        server.user("lea").books.get(third).expirationDate = new Date(System.currentTimeMillis() - 86400000L);
        openShelf();
        shelf.fetchBook(library.findBook(first), null, false);
        awaitStatus(first, Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL);

        Activity screen = Robolectric.setupActivity(Activity.class);
        shelf.openBook(library.findBook(first), screen);
        // A book within its limit opens the reader activity.
        assertEquals(READER, shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        shelf.openBook(library.findBook(second), screen);
        // The limited book starts no activity and shows the limit message; the toast is reset so
        // the next wait only sees the message shown after the refused fetch.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(app.getString(R.string.shelf_download_limit_reached_message), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shelf.fetchBook(library.findBook(second), null, false);
        Await.until("the refusal", 10000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.shelf_download_limit_reached_message), ShadowToast.getTextOfLatestToast());

        LocalBook expired = (LocalBook) library.findBook(third);
        shelf.openBook(expired, screen);
        assertNull(shadowOf(screen).getNextStartedActivity());
        shelf.fetchBook(expired, null, false);
        // The expiry message carries the book's last sync date, formatted with the app's simple
        // date format.
        String since = DateFormatter.format(app.getString(R.string.date_simple_format), expired.getLastSyncDate());
        Await.until("the expiry message", 10000,
                () -> app.getString(R.string.shelf_book_expired_since, since).equals(ShadowToast.getTextOfLatestToast()));
        // Every request still held belongs to the first book, so neither refused book queued a
        // download.
        for (long id : downloads.heldIds()) {
            assertTrue(downloads.request(id).getUri().getPath().contains(first));
        }
        // The refused fetch left the server's download count unchanged.
        assertEquals(1, limited.downloadCount);
    }

    private void assertDownloaded(String id) {
        // A complete download leaves the EPUB, the unpacked package document, the search index and
        // the thumbnail named 2.jpg.
        assertTrue(StorageUtils.getBookEpubFile(app, id).isFile());
        assertTrue(new File(StorageUtils.getResourcesDir(app, id), "OEBPS/content.opf").isFile());
        assertTrue(StorageUtils.getSearchIndexFile(app, id).isFile());
        assertTrue(new File(StorageUtils.getThumbnailsDir(app, id), "2.jpg").isFile());
    }

    private void awaitStatus(String id, Book.DownloadStatus status) {
        // Sixty seconds covers a full download with all its steps.
        Await.until(id + " " + status, 60000, () -> library.findBook(id).getDownloadStatus() == status,
                () -> StartedServices.run(app), downloads::completePending);
    }

    private void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The timeout is five seconds longer than the wait itself so the wait ends by the clock
        // check, not by timing out: for pump(5000) the condition holds after 5 s while the timeout
        // is 10 s.
        Await.until("time", millis + 5000, () -> System.currentTimeMillis() > end,
                () -> StartedServices.run(app), downloads::completePending);
    }

    /** Signs in, syncs as the account sync would, and shows the user's shelf. */
    private void openShelf() {
        // Each call signs in again and builds a new library and shelf, so the test works on
        // objects that read the freshly synced database.
        SyncedUser.signInAndSync(app, "lea", "secret");
        library = new DefaultLibrary(app);
        shelf = new ShelfManager(app, library);
        shelf.switchUser("lea");
    }
}
