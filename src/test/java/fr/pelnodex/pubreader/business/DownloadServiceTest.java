/*
 * Checks that DownloadService's search index download, started with a book id, a source URI and a
 * target file, ends in one broadcast whose action carries the outcome. A receiver registered
 * before each test strips the shared action prefix, so a broadcast is recorded as the outcome
 * followed by the book id, for example SUCCESS b1. The test runs the started service and completes
 * its download requests until a broadcast arrives. It then checks the written file and the book's
 * stored index date.
 */
package fr.pelnodex.pubreader.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.storage.StorageUtils;
import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.testing.BackOffice;
import fr.pelnodex.pubreader.testing.DownloadManagerDriver;
import fr.pelnodex.pubreader.testing.StartedServices;
import stubserver.BackOfficeServer;
import stubserver.BookFiles;

/**
 * The search index download of DownloadService, started as the account sync starts it; the test
 * does the download manager's part and runs the service.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Shared prefix of both outcome actions; the receiver cuts off its length to keep only SUCCESS
     * or FAILURE.
     */
    private static final String ACTION = "com.samirediteur.isamir.action.BROADCAST_INDEX_DOWNLOAD_";

    private Application app;
    private BackOfficeServer server;
    private final List<String> actions = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackOffice.start(app);
        IntentFilter filter = new IntentFilter(ACTION + "SUCCESS");
        filter.addAction(ACTION + "FAILURE");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction().substring(ACTION.length()) + " " + intent.getStringExtra("com.samirediteur.isamir.extra.BOOK_ID"));
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theIndexDownloadReportsSuccessAndFailureUnderTheirOwnActions() throws Exception {
        stubserver.Book served = server.addBook("b1", "Livre");
        // The local book carries a server index date, so a successful download has a date to copy
        // into the local index date.
        Book book = new Book("b1");
        book.setIsbn("b1");
        book.setLastServerIndexDate(new Date(1500000000000L));
        ServiceLocator.getBookRepository().addBook(book);
        File index = StorageUtils.getSearchIndexFile(app, "b1");
        // Index files are served from the book's folder under the server's files path.
        String folder = server.url() + "/files/books/b1/";
        DownloadManagerDriver downloads = new DownloadManagerDriver(app);

        DownloadService.startIndexDownload(app, "b1", Uri.parse(folder + BookFiles.INDEX), Uri.fromFile(index));
        // Waits up to twenty seconds for the first broadcast, running the service and completing
        // its download meanwhile.
        Await.until("the index", 20000, () -> !actions.isEmpty(), () -> StartedServices.run(app), downloads::completePending);
        assertEquals("SUCCESS b1", actions.get(0));
        // The file written is byte for byte the index the server holds for the book.
        assertArrayEquals(served.files.get(BookFiles.INDEX), Files.readAllBytes(index.toPath()));
        // The index date the sync compares with is brought up to the server's.
        assertEquals(new Date(1500000000000L), ServiceLocator.getBookRepository().getBook("b1").getLastLocalIndexDate());

        actions.clear();
        // A file the server does not have must end in FAILURE and leave no index file, even though
        // the success before had written one.
        DownloadService.startIndexDownload(app, "b1", Uri.parse(folder + "missing.db"), Uri.fromFile(index));
        Await.until("the failure", 20000, () -> !actions.isEmpty(), () -> StartedServices.run(app), downloads::completePending);
        assertEquals("FAILURE b1", actions.get(0));
        assertFalse(index.exists());
    }
}
