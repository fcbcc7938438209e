/*
 * Runs the SD-card import screen over a folder holding two valid packages built by BookFiles and
 * two broken ones, after a user has been synced with one of the two books. The activity imports
 * every file and then shows a dialog listing the failures. The test checks the order of that list,
 * the progress bar, the files installed for the known book, the removal of a stale file, the
 * unknown book added to the database, and the deletion of imported packages by default. A second
 * run with the delete preference turned off must keep its package.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.samirediteur.isamir.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.ShelfManager;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.library.DefaultLibrary;
import fr.pelnodex.pubreader.storage.StorageUtils;
import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.testing.BackOffice;
import fr.pelnodex.pubreader.testing.SyncedUser;
import stubserver.BackOfficeServer;
import stubserver.BookFiles;

/** The import screen, as the splash starts it for the .jdp packages of the SD card's import folder. */
@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {

    private Application app;
    private BackOfficeServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackOffice.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void importsThePackagesSmallestFirstAndListsTheBrokenOnes() throws Exception {
        server.addUser("lea", "secret");
        stubserver.Book served = server.addBook("b1", "Livre");
        // Only b1 is given to the user before the sync, so b2 reaches the import as a book the
        // user's library does not hold.
        server.giveBook("lea", "b1");
        stubserver.Book unknown = server.addBook("b2", "Autre livre");
        SyncedUser.signInAndSync(app, "lea", "secret");
        // A leftover file in b1's resources folder, created before the import; the end of the test
        // expects it to be gone.
        File stale = new File(StorageUtils.getResourcesDir(app, "b1"), "OEBPS/old.xhtml");
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());
        File folder = Environment.getExternalStoragePublicDirectory("import_jdp");
        folder.mkdirs();
        Files.write(new File(folder, "livre.jdp").toPath(), new BookFiles().build(served, BookFiles.jdpName(served)));
        Files.write(new File(folder, "autre.jdp").toPath(), new BookFiles().build(unknown, BookFiles.jdpName(unknown)));
        // Named so that their order by name is the reverse of their order by size.
        Files.write(new File(folder, "a-gros.jdp").toPath(), new byte[2000]);
        // This file is 10 bytes against 2000, so z-petit.jdp is smallest although it sorts last by
        // name; the error message below expects it listed first.
        Files.write(new File(folder, "z-petit.jdp").toPath(), "pas un zip".getBytes(StandardCharsets.UTF_8));

        ActivityController<ImportActivity> screen = Robolectric.buildActivity(ImportActivity.class, new Intent(app, ImportActivity.class)
                .putExtra(ImportActivity.EXTRA_TYPE, ImportActivity.EXTRA_TYPE_SD_CARD)).setup();
        ImportActivity activity = screen.get();
        // The error dialog appears once every file has been tried, so it serves as the end of the
        // import; the wait allows up to 20 s.
        Await.until("the import", 20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The screen going off and on does not list the folder again.
        screen.pause().resume();
        assertFalse(activity.isFinishing());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Two of the four files failed. The message is the plural header for 2, then one " - name"
        // line per broken file, smallest first, each ending in a newline.
        assertEquals(app.getResources().getQuantityString(R.plurals.install_error_file_list, 2, 2)
                + "\n - z-petit.jdp\n - a-gros.jdp\n", shadowOf(dialog).getMessage().toString());
        // Both the maximum and the progress equal 4, so the bar counts every file, the two broken
        // ones included.
        assertEquals(4, activity.progressBar.getMax());
        assertEquals(4, activity.progressBar.getProgress());
        // Deleting the imported files is the preference's default.
        assertEquals(0, folder.list().length);
        assertTrue(StorageUtils.getBookEpubFile(app, "b1").isFile());
        assertTrue(new File(StorageUtils.getResourcesDir(app, "b1"), "OEBPS/content.opf").isFile());
        assertTrue(StorageUtils.getSearchIndexFile(app, "b1").isFile());
        assertTrue(new File(StorageUtils.getThumbnailsDir(app, "b1"), "1.jpg").isFile());
        // The stale file is gone while the new content.opf is present, so installing b1 replaced
        // its resources folder instead of adding to it.
        assertFalse(stale.exists());
        // A book the database did not know is added to it.
        assertEquals("b2", ServiceLocator.getBookRepository().getBook("b2").getIsbn());
        DefaultLibrary library = new DefaultLibrary(app);
        // switchUser loads the user's shelf into this library, so findBook can see the download
        // status the import set on b1.
        new ShelfManager(app, library).switchUser("lea");
        assertEquals(Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL, library.findBook("b1").getDownloadStatus());

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Closing the dialog with its neutral button finishes the screen with result code 100.
        assertEquals(100, shadowOf(activity).getResultCode());

        // With the settings' choice turned off, the imported package is kept.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("storage_delete_file_after_import", false).commit();
        // The package is written again because the first run deleted it.
        Files.write(new File(folder, "livre.jdp").toPath(), new BookFiles().build(served, BookFiles.jdpName(served)));
        // Built without the SD-card extra, yet it still imports the rewritten package. No file is
        // broken this time, so finishing alone marks the end and no dialog is awaited.
        ImportActivity again = Robolectric.buildActivity(ImportActivity.class, new Intent(app, ImportActivity.class)).setup().get();
        Await.until("the second import", 20000, again::isFinishing);
        assertArrayEquals(new String[] {"livre.jdp"}, folder.list());
    }
}
