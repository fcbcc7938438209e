/*
 * Drives the account sync the way Android would after a sign-in: SyncService builds a shared
 * adapter, and its onPerformSync runs on a background thread. sync() takes the extras the sign-in
 * requested, creates and binds the service so the static adapter exists, runs the adapter on an
 * executor, waits for it, and rethrows anything it threw. It returns the sync broadcast actions in
 * the order they were sent. The tests check the user's book list in SQLite, pinning and server
 * download counters, failure broadcasts, and that another account is refused.
 */
package fr.pelnodex.pubreader.core.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.data.dao.SqliteLibraryDao;
import fr.pelnodex.pubreader.data.entity.UserBookEntity;
import fr.pelnodex.pubreader.storage.StorageUtils;
import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.testing.BackOffice;
import fr.pelnodex.pubreader.testing.DownloadManagerDriver;
import fr.pelnodex.pubreader.testing.StartedServices;
import stubserver.BackOfficeServer;
import stubserver.Book;

/**
 * The account sync as Android runs it after a sign-in: the sync request the sign-in makes is
 * handed to the adapter of SyncService, whose onPerformSync runs on a background thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {

    /**
     * Used both as the account type and as the sync authority.
     */
    private static final String AUTHORITY = "com.samirediteur.isamir";
    /**
     * A successful run broadcasts START then STOP; a failed one broadcasts START then FAIL.
     */
    private static final String START = "com.samirediteur.isamir.sync.start";
    private static final String STOP = "com.samirediteur.isamir.sync.stop";
    private static final String FAIL = "com.samirediteur.isamir.sync.fail";

    private Application app;
    private BackOfficeServer server;
    /**
     * Restored in tearDown, so that a handler installed during one test does not stay for the
     * next.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void setUp() throws Exception {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
        server = BackOffice.start(app);
        server.addUser("lea", "mot-de-passe");
        // The adapter is kept in a static field, built with the first test's application.
        ReflectionHelpers.setStaticField(SyncService.class, "syncAdapter", null);
    }

    @After
    public void tearDown() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    @Test
    public void theServersBookListLandsAndIndexesOfHeldBooksDownload() throws Exception {
        Book changed = give("b2", "Ancien titre");
        give("b3", "Retire");
        Account account = signIn();
        // The first sync stores both given books.
        assertArrayEquals(new String[]{START, STOP}, sync(account));
        assertEquals(List.of("b2", "b3"), userBookIds());

        // Between the two syncs, a title changes, b3 is taken back, b1 is given, and b2 gets an
        // epub on the device.
        changed.title = "Nouveau titre";
        server.user("lea").books.remove("b3");
        give("b1", "Nouveau livre");
        holdOnDevice("b2");
        assertArrayEquals(new String[]{START, STOP}, sync(account));

        SqliteLibraryDao dao = new SqliteLibraryDao(app);
        assertNotNull(dao.getUser("lea"));
        assertEquals(List.of("b1", "b2"), userBookIds());
        assertEquals("Nouveau titre", dao.getBook("b2").getTitle());
        File index = StorageUtils.getSearchIndexFile(app, "b2");
        DownloadManagerDriver downloads = new DownloadManagerDriver(app);
        // Only the held book gets a search index: b2's index is awaited while started services run
        // and downloads complete, and b1 gets none.
        Await.until("the index download", 20000, index::exists, () -> StartedServices.run(app), downloads::completePending);
        assertFalse(StorageUtils.getSearchIndexFile(app, "b1").exists());
    }

    @Test
    public void downloadCountersFollowTheBooksHeldOnTheDevice() throws Exception {
        give("b1", "Livre");
        Account account = signIn();
        // The book file exists before the sync, so the sync pins the book and raises its server
        // download count to 1.
        File epub = holdOnDevice("b1");
        sync(account);
        assertTrue(ServiceLocator.getUserBookRepository().getLocalBook("b1", "lea").isPinned());
        assertEquals(1, server.user("lea").books.get("b1").downloadCount);

        // Once the file is gone, the next sync unpins the book and brings the count back to 0.
        assertTrue(epub.delete());
        sync(account);
        assertFalse(ServiceLocator.getUserBookRepository().getLocalBook("b1", "lea").isPinned());
        assertEquals(0, server.user("lea").books.get("b1").downloadCount);
    }

    @Test
    public void aRefusedPasswordOrAnUnreachableServerFailsAndKeepsTheBooks() throws Exception {
        give("b1", "Livre");
        Account account = signIn();
        sync(account);

        // A password changed on the server makes the stored credentials fail; the sync broadcasts
        // FAIL and keeps the book list from the previous run.
        server.user("lea").password = "change-ailleurs";
        assertArrayEquals(new String[]{START, FAIL}, sync(account));
        assertEquals(List.of("b1"), userBookIds());

        server.stop();
        // An unreachable server gives the same result.
        assertArrayEquals(new String[]{START, FAIL}, sync(account));
        assertEquals(List.of("b1"), userBookIds());
    }

    @Test
    public void anotherAccountThanTheSignedInOneIsNotSynced() throws Exception {
        signIn();
        Account other = new Account("noe", AUTHORITY);
        SyncResult result = new SyncResult();
        // Broadcasts from the sign-in are cleared so that the check below sees only what this run
        // sends.
        shadowOf(app).clearBroadcastIntents();

        // The adapter is built directly here, because the refusal depends only on the account
        // passed in.
        new SyncAdapter(app, false).onPerformSync(other, new Bundle(), AUTHORITY, null, result);

        // The other account is made non-syncable, one auth exception is counted, and nothing is
        // broadcast.
        assertEquals(0, ContentResolver.getIsSyncable(other, AUTHORITY));
        assertEquals(1, result.stats.numAuthExceptions);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    private Book give(String bookId, String title) {
        Book book = server.addBook(bookId, title);
        server.giveBook("lea", bookId);
        return book;
    }

    /**
     * A two-byte file at the book's epub path is enough for the sync to count the book as held on
     * the device.
     */
    private File holdOnDevice(String isbn) throws IOException {
        File epub = StorageUtils.getBookEpubFile(app, isbn);
        epub.getParentFile().mkdirs();
        Files.write(epub.toPath(), new byte[]{'P', 'K'});
        return epub;
    }

    /** Signs in as the app does; the sign-in adds the account and asks for its sync. */
    private Account signIn() {
        BackOffice.signIn("lea", "mot-de-passe");
        return new Account("lea", AUTHORITY);
    }

    /** The host's part of one requested sync; returns the sync broadcasts it sent. */
    private String[] sync(Account account) throws Exception {
        // The extras of the sync the sign-in requested; they must ask for a forced sync.
        Bundle extras = ShadowContentResolver.getStatus(account, AUTHORITY).syncExtras;
        assertTrue(extras.getBoolean("force"));
        shadowOf(app).clearBroadcastIntents();
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // Binding builds the static adapter that is read on the next line, so the bind must come
        // first.
        assertNotNull(service.onBind(new Intent("android.content.SyncAdapter")));
        SyncAdapter adapter = ReflectionHelpers.getStaticField(SyncService.class, "syncAdapter");
        // A Future keeps what the adapter throws, which its process-wide handler would swallow.
        Future<?> run = Executors.newSingleThreadExecutor()
                .submit(() -> adapter.onPerformSync(account, extras, AUTHORITY, null, new SyncResult()));
        Await.until("the sync", 30000, run::isDone);
        // get() rethrows, wrapped in ExecutionException, anything the adapter threw.
        run.get();
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only the sync broadcasts are kept, in the order they were sent.
            if (intent.getAction().startsWith("com.samirediteur.isamir.sync.")) {
                actions.add(intent.getAction());
            }
        }
        return actions.toArray(new String[0]);
    }

    private List<String> userBookIds() {
        List<String> ids = new ArrayList<>();
        for (UserBookEntity userBook : new SqliteLibraryDao(app).listUserBooks("lea")) {
            ids.add(userBook.getBookId());
        }
        // Sorted, so that the assertions do not depend on the order the DAO returns.
        ids.sort(null);
        return ids;
    }
}
