/*
 * Drives the first book card on a signed-in shelf by clicking its buttons and confirming each
 * dialog they raise, then polls with Await until the card or the download driver shows the
 * outcome. Each test builds a fresh ShelfHost in setUp, and tearDown waits for background work to
 * settle, so one test's threads or downloads do not reach the next. The click helpers assert that
 * a button is visible before clicking it. confirm checks the dialog's message before pressing the
 * positive button and draining the main looper, so a test fails at an unexpected dialog instead of
 * confirming it.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import com.samirediteur.isamir.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.business.DownloadBookManager;
import fr.pelnodex.pubreader.storage.DateFormatter;
import fr.pelnodex.pubreader.storage.StorageUtils;
import fr.pelnodex.pubreader.testing.StartedServices;
import fr.pelnodex.pubreader.testing.TestBook;
import stubserver.User;

/**
 * A book card on the shelf, started from the launcher: download and cancel (each confirmed),
 * open, and the more-popup's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfBookCardTest {

    private ShelfHost host;

    @Before
    public void setUp() throws Exception {
        host = new ShelfHost(RuntimeEnvironment.getApplication());
        // Every test signs in with this account, so it must exist on the back office before the
        // launcher starts the app.
        host.server.addUser("lea", "mot-de-passe");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aConfirmedDownloadOpensInTheReader() {
        ShelfActivity shelf = shelfWith("d1");
        click(shelf, R.id.shelf_item_download);
        confirm(R.string.shelf_dialog_confirm_book_download_message);

        // Each poll round runs queued service starts and completes pending downloads for the
        // system, since Robolectric does neither by itself. The open button appears only once the
        // book has finished downloading.
        Await.until("the download", 30000, () -> shown(shelf, R.id.shelf_item_open),
                () -> StartedServices.run(host.app), host.downloads::completePending);
        click(shelf, R.id.shelf_item_open);
        Intent reader = host.awaitStarted();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("d1", reader.getStringExtra("com.samirediteur.isamir.reader.EXTRA_BOOK_ID"));
    }

    @Test
    public void aConfirmedCancelStopsTheDownloadAfterTheScreenTurns() {
        host.server.addBook("d2", "Livre d2");
        host.server.giveBook("lea", "d2");
        host.show(host.launcherIntent());
        // The activity is built by hand through a controller rather than through host.show,
        // because the test later needs the controller to apply a configuration change.
        ActivityController<ShelfActivity> screen = Robolectric.buildActivity(ShelfActivity.class, host.awaitStarted()).setup();
        host.signIn(screen.get(), "lea", "mot-de-passe");
        click(screen.get(), R.id.shelf_item_download);
        confirm(R.string.shelf_dialog_confirm_book_download_message);
        // Only startPending is called here, so the download begins and is held but never finishes,
        // which leaves something to cancel.
        Await.until("the download start", 30000, () -> !host.downloads.heldIds().isEmpty(),
                () -> StartedServices.run(host.app), host.downloads::startPending);

        Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric's configurationChange recreates the activity unless the activity handles the
        // change itself. The shelf is therefore read again from the controller instead of reusing
        // the old reference.
        ShelfActivity shelf = screen.configurationChange(turned).get();
        // While a download is held, clicking the cover is the path that raises the cancel
        // question.
        click(shelf, R.id.shelf_item_cover);
        // The dialog's context wraps the activity that showed it. Unwrapping it checks that the
        // recreated activity asked the question, not the destroyed one.
        assertSame("asked on the turned screen", shelf,
                ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
        confirm(R.string.shelf_dialog_confirm_cancel_download_message);
        // The cancel counts as done only when three things hold: the card offers the download
        // again, the driver holds nothing, and the manager no longer reports the book as
        // downloading.
        Await.until("the cancel", 10000, () -> shown(shelf, R.id.shelf_item_download) && host.downloads.heldIds().isEmpty()
                && !DownloadBookManager.isDownloading("d2"), () -> StartedServices.run(host.app));
    }

    @Test
    public void theMorePopupUpdatesChecksRightsAndDeletes() throws Exception {
        // Giving the book the installed test EPUB's ISBN lets that file be found as this book's
        // content.
        host.server.addBook("d3", "Livre d3").isbn = TestBook.ISBN;
        User.UserBook held = host.server.giveBook("lea", "d3");
        TestBook.install(host.app);
        ShelfActivity shelf = host.launchToShelf();
        host.signIn(shelf, "lea", "mot-de-passe");

        View popup = more(shelf);
        // While the rights are still valid, the check-rights action is hidden; it appears only
        // after the expiry set below.
        assertEquals(View.GONE, popup.findViewById(R.id.contextual_check_right_button).getVisibility());
        click(popup, R.id.contextual_update_button);
        AtomicInteger fetched = new AtomicInteger();
        // The counter proves that at least one download actually completed, so an open button that
        // is already visible for the installed file cannot end the wait early.
        Await.until("the update", 30000, () -> fetched.get() > 0 && shown(shelf, R.id.shelf_item_open),
                () -> StartedServices.run(host.app), () -> fetched.addAndGet(host.downloads.completePending()));

        // Moving the server-side expiry one day (86400000 ms) into the past, then triggering a
        // reload and running the sync it requests, makes the card show its warning.
        held.expirationDate = new Date(System.currentTimeMillis() - 86400000L);
        shelf.onLoadingChanged(true);
        host.runSyncs();
        Await.until("the expiry", 10000, () -> ShelfHost.cards(shelf).get(0).findViewById(R.id.book_warning_message).getVisibility() == View.VISIBLE);
        click(more(shelf), R.id.contextual_check_right_button);
        // The expected toast is built from the same format string and date that the app uses, so
        // the check does not depend on the locale's date layout.
        String expired = host.app.getString(R.string.shelf_book_expired_since,
                DateFormatter.format(host.app.getString(R.string.date_simple_format), held.expirationDate));
        Await.until("the rights check", 10000, () -> expired.equals(ShadowToast.getTextOfLatestToast()));

        click(more(shelf), R.id.contextual_delete_button);
        confirm(R.string.shelf_dialog_confirm_delete_book_message);
        // Deleting must remove the EPUB file from storage and return the card to its download
        // state.
        Await.until("the delete", 10000, () -> shown(shelf, R.id.shelf_item_download)
                && !StorageUtils.getBookEpubFile(host.app, TestBook.ISBN).exists());
    }

    private View more(ShelfActivity shelf) {
        click(shelf, R.id.shelf_item_more_btn);
        // The more button opens a popup window, not a dialog, so its content is taken from the
        // application's latest popup.
        return shadowOf(host.app).getLatestPopupWindow().getContentView();
    }

    private ShelfActivity shelfWith(String bookId) {
        host.server.addBook(bookId, "Livre " + bookId);
        host.server.giveBook("lea", bookId);
        ShelfActivity shelf = host.launchToShelf();
        host.signIn(shelf, "lea", "mot-de-passe");
        return shelf;
    }

    private static void click(ShelfActivity shelf, int id) {
        // Always acts on the first card of the first shelf. In these tests the user holds a single
        // book, so that card is the book under test.
        click(ShelfHost.cards(shelf).get(0), id);
    }

    /** Clicks a shown button. */
    private static void click(View parent, int id) {
        View button = parent.findViewById(id);
        // performClick also fires on hidden views, so checking visibility first makes a hidden
        // button fail the test instead of being clicked silently.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
    }

    private static boolean shown(ShelfActivity shelf, int id) {
        return ShelfHost.cards(shelf).get(0).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void confirm(int message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.app.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the positive button posted before the test
        // looks at the screen again.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
