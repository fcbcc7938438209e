/*
 * Starts the app through its launcher intent or through a view link and follows the chain of
 * activities it starts, with ShelfHost building each one in turn. Every test begins with a back
 * office holding one account and two books given to it, one marked public. tearDown waits for
 * background work and then stops the server. The tests cover the splash handing off to the shelf,
 * a start while already signed in, the one-time storage question, importing from the import
 * folder, and links that open a book or an import. The first test also prints each step to the
 * console.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.samirediteur.isamir.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.testing.StartedServices;
import fr.pelnodex.pubreader.testing.TestBook;
import stubserver.BookFiles;

/**
 * The launch job, started from the manifest's launcher intent. The first test is the README's
 * start command: it prints where the app got to and what the shelf lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfLaunchTest {

    private ShelfHost host;

    @Before
    public void setUp() throws Exception {
        host = new ShelfHost(RuntimeEnvironment.getApplication());
        host.server.addUser("lea", "mot-de-passe");
        host.server.addBook("b1", "Premier livre");
        // Marking the second book public puts it on the shelf under the public heading instead of
        // the user's own.
        host.server.addBook("b2", "Livre ouvert").isPublic = true;
        host.server.giveBook("lea", "b1");
        host.server.giveBook("lea", "b2");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startsFromTheLauncherAndReachesTheShelf() {
        Intent launcher = host.launcherIntent();
        Activity splash = host.show(launcher);
        System.out.println("Launcher intent -> " + splash.getClass().getSimpleName() + ", back office at " + host.server.url());
        // Right after creation the splash has started nothing; awaitStarted below waits for its
        // delayed hand-off.
        assertNull("the splash waits", shadowOf(host.app).peekNextStartedActivity());

        ShelfActivity shelf = host.show(host.awaitStarted());
        // The splash must finish itself when it hands off to the shelf.
        assertTrue(splash.isFinishing());
        View form = shelf.findViewById(R.id.shelf_login_view);
        System.out.println("-> " + shelf.getClass().getSimpleName() + ", sign-in form "
                + (form.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        assertEquals(View.VISIBLE, form.getVisibility());

        host.signIn(shelf, "lea", "mot-de-passe");
        List<String> shelves = ShelfHost.shelves(shelf);
        System.out.println("Signed in as lea; the shelf lists:");
        shelves.forEach(line -> System.out.println("  " + line));
        // b1 was only given, so it is listed under the user's books. b2 was given and is also
        // public, and it appears only under public books.
        assertEquals(List.of("My books: Premier livre", "Public books: Livre ouvert"), shelves);
    }

    @Test
    public void aStartWhileSignedInShowsTheBooksWithoutTheForm() {
        host.signIn(host.launchToShelf(), "lea", "mot-de-passe");

        // The second launch relies on the sign-in kept from the first one. The form stays hidden,
        // and the books are read without running a sync here.
        ShelfActivity again = host.launchToShelf();
        assertEquals(View.GONE, again.findViewById(R.id.shelf_login_view).getVisibility());
        assertEquals(List.of("My books: Premier livre", "Public books: Livre ouvert"), ShelfHost.shelves(again));
    }

    @Test
    public void asksTheStorageQuestionOnceWhenARemovableVolumeExists() {
        // Marking the app's external files directory as removable is what makes the splash ask
        // where to store books.
        ShadowEnvironment.setExternalStorageRemovable(host.app.getExternalFilesDir(null), true);

        host.show(host.launcherIntent());
        Await.until("the storage question", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Back must not dismiss the question, so the user has to answer it.
        question.onBackPressed();
        assertTrue("back leaves the question up", question.isShowing());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive answer is stored under this preference key, and the shelf starts
        // afterwards.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("storage_use_sdcard_for_import", false));
        assertEquals(ShelfActivity.class.getName(), host.awaitStarted().getComponent().getClassName());

        // Clearing the shadow's record of dialogs lets a null latest dialog prove that the second
        // launch asked nothing.
        ShadowAlertDialog.reset();
        host.show(host.launcherIntent());
        assertEquals(ShelfActivity.class.getName(), host.awaitStarted().getComponent().getClassName());
        assertNull("asked once", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void importsWhatWaitsInTheImportFolderThenOpensTheShelf() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory("import_jdp");
        dir.mkdirs();
        stubserver.Book book = host.server.addBook("b3", "Livre importe");
        // The file is named and built the way the back office builds its book files, so the
        // importer treats it as a real book.
        Files.write(new File(dir, BookFiles.jdpName(book)).toPath(), new BookFiles().build(book, BookFiles.jdpName(book)));

        Activity splash = host.show(host.launcherIntent());
        Intent importing = host.awaitStarted();
        assertEquals(ImportActivity.class.getName(), importing.getComponent().getClassName());
        Activity importer = host.show(importing);
        // Each poll runs the services that the importer starts. The importer finishes once the
        // import is done, after which the folder must be empty.
        Await.until("the import", 20000, importer::isFinishing, () -> StartedServices.run(host.app));
        assertEquals(0, dir.listFiles().length);

        // The splash started the importer for a result, so the importer's result code is passed
        // back to it by hand, as the system would do on finish.
        shadowOf(splash).receiveResult(importing, shadowOf(importer).getResultCode(), null);
        assertEquals(ShelfActivity.class.getName(), host.awaitStarted().getComponent().getClassName());
    }

    @Test
    public void aLinkNamingABookOpensItAfterLoginOrOffersItsDownload() throws Exception {
        host.server.addBook("b4", "Livre lie").isbn = TestBook.ISBN;
        host.server.giveBook("lea", "b4");
        TestBook.install(host.app);
        host.signIn(host.launchToShelf(), "lea", "mot-de-passe");

        host.show(host.launcherIntent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("pubreader://open?book=b4&idref=chapter2&cfi=/4/2&folio=7")));
        host.show(host.awaitStarted());
        // Handling the link requests a sync, and the reader start is awaited only after that sync
        // has run.
        host.runSyncs();
        Intent reader = host.awaitStarted();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("b4", reader.getStringExtra("com.samirediteur.isamir.reader.EXTRA_BOOK_ID"));
        assertEquals("chapter2", reader.getStringExtra("com.samirediteur.isamir.reader.EXTRA_IDREF"));
        assertEquals("/4/2", reader.getStringExtra("com.samirediteur.isamir.reader.EXTRA_CFI"));
        assertEquals("7", reader.getStringExtra("com.samirediteur.isamir.reader.EXTRA_FOLIO"));

        // b1 is given but not installed, so the same kind of link offers its download instead of
        // opening it.
        ShelfActivity shelf = host.show(ShelfActivity.createIntent(host.app).setData(Uri.parse("pubreader://open?book=b1")));
        String offer = shelf.getString(R.string.shelf_dialog_confirm_book_download_message);
        Await.until("the download offer", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && offer.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void anImportLinkSkipsTheWait() {
        host.show(new Intent(Intent.ACTION_VIEW, Uri.parse("pubreader://importSD")).setClassName(host.app, SplashScreenActivity.class.getName()));
        // Read at once without awaitStarted, because this link makes the splash start the shelf
        // immediately and pass the link on as the shelf's data.
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ShelfActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pubreader://importSD", next.getDataString());
    }
}
