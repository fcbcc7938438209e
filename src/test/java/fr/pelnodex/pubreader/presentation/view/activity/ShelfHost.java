/*
 * Takes on the system's part in a Robolectric test: it builds and shows each activity the app
 * starts, runs queued service starts, and completes downloads through the driver. Account sync
 * requests recorded by ShadowContentResolver are run through SyncAdapter on a separate thread,
 * with a count per account so each request runs once. The shelves and cards readers force a layout
 * of the visible RecyclerView so that they see real children. A test creates one host in setUp and
 * must call stop in tearDown, which ends with the back office server closed.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import fr.pelnodex.pubreader.core.sync.SyncAdapter;
import fr.pelnodex.pubreader.testing.Await;
import fr.pelnodex.pubreader.testing.BackOffice;
import fr.pelnodex.pubreader.testing.DownloadManagerDriver;
import fr.pelnodex.pubreader.testing.StartedServices;
import stubserver.BackOfficeServer;

/**
 * The app as the launcher starts it, against the stand-in back office, with the host's part done
 * here: the activities it starts are built and shown, and the account syncs it requests are run
 * through the SyncAdapter on a background thread.
 */
final class ShelfHost {
    static final String AUTHORITY = "com.samirediteur.isamir";

    final Application app;
    final BackOfficeServer server;
    final DownloadManagerDriver downloads;
    /**
     * How many sync requests per account have already been run. It is compared with
     * ShadowContentResolver's running count to find the new requests.
     */
    private final Map<Account, Integer> syncsRun = new HashMap<>();

    ShelfHost(Application app) throws IOException {
        this.app = app;
        server = BackOffice.start(app);
        downloads = new DownloadManagerDriver(app);
    }

    /**
     * Lets the app's background work end (doing the host's part for downloads and services) and
     * stops the back office, so that nothing of this test reaches the next one.
     */
    void stop() {
        // Settled once a round hands out no service start and no download, and no thread runs
        // app code.
        Await.until("the app's background work", 30000,
                () -> StartedServices.run(app) == 0 && downloads.completePending() == 0 && !appThreadRunning());
        // A final idle runs any main-thread work posted by the last background tasks, before the
        // server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /**
     * Scans every live thread's stack for a frame from the app's package. The calling thread is
     * skipped because it is itself running this code. For example, a sync thread still inside
     * SyncAdapter keeps this true until it returns.
     */
    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("fr.pelnodex.pubreader.")) {
                    return true;
                }
            }
        }
        return false;
    }

    Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Builds and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T show(Intent intent) {
        try {
            // The class is loaded by name so that any activity the app starts can be built. An
            // intent without a component fails here with a NullPointerException.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, resume and visible, so the returned activity is already on
            // screen.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app from the launcher and shows the shelf that the splash opens. */
    ShelfActivity launchToShelf() {
        show(launcherIntent());
        return show(awaitStarted());
    }

    /** The next activity the app starts. */
    Intent awaitStarted() {
        // peek leaves the intent in the queue and get removes it, so each started activity is
        // returned only once.
        Await.until("an activity start", 10000, () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Waits for an account sync request, then runs each one made since the last call, as the
     * system's sync manager would.
     */
    void runSyncs() {
        Await.until("a sync request", 10000, this::syncRequested);
        for (Account account : AccountManager.get(app).getAccountsByType(AUTHORITY)) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, AUTHORITY);
            int done = syncsRun.getOrDefault(account, 0);
            // Skips accounts with no recorded status or no request newer than the last one run.
            // For example, with 3 requests recorded and 1 run, a single sync runs and the count
            // jumps to 3.
            if (status == null || status.syncRequests <= done) {
                continue;
            }
            syncsRun.put(account, status.syncRequests);
            // The sync runs on its own thread so the calling thread stays free to poll while it
            // works.
            Thread sync = new Thread(() -> new SyncAdapter(app, true)
                    .onPerformSync(account, status.syncExtras, AUTHORITY, null, new SyncResult()));
            sync.start();
            // Waiting for each thread to end keeps the syncs of several accounts from overlapping.
            Await.until("the sync", 20000, () -> !sync.isAlive());
        }
    }

    private boolean syncRequested() {
        for (Account account : AccountManager.get(app).getAccountsByType(AUTHORITY)) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, AUTHORITY);
            if (status != null && status.syncRequests > syncsRun.getOrDefault(account, 0)) {
                return true;
            }
        }
        return false;
    }

    /** Signs in with the shelf's own form and runs the sync that the sign-in requests. */
    void signIn(ShelfActivity shelf, String username, String password) {
        View form = shelf.findViewById(R.id.shelf_login_view);
        ((EditText) form.findViewById(R.id.username_edt)).setText(username);
        ((EditText) form.findViewById(R.id.password_edt)).setText(password);
        form.findViewById(R.id.sign_in_button).performClick();
        // The form hides once the sign-in succeeds. The sync that the sign-in requested is then
        // run so the shelf receives its books.
        Await.until("the sign-in", 10000, () -> form.getVisibility() == View.GONE);
        runSyncs();
        Await.until("the shelf", 10000, () -> !shelves(shelf).isEmpty());
    }

    /** What the shelf lists: one "label: title, title" line per shown shelf. */
    static List<String> shelves(Activity shelf) {
        List<String> lines = new ArrayList<>();
        for (View row : rows(shelf)) {
            RecyclerView books = row.findViewById(R.id.collection_book_listview);
            // For example, a row headed "My books" holding titles A and B gives "My books: A, B",
            // and a row with no books gives "My books:".
            StringBuilder line = new StringBuilder(((TextView) row.findViewById(R.id.collection_header_tv)).getText()).append(":");
            for (int j = 0; j < books.getChildCount(); j++) {
                line.append(j == 0 ? " " : ", ")
                        .append(((TextView) books.getChildAt(j).findViewById(R.id.shelf_item_title_tv)).getText());
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** The book cards of the first shown shelf. */
    static List<View> cards(Activity shelf) {
        // Takes the first row, so it throws when no shelf row is shown.
        RecyclerView books = rows(shelf).get(0).findViewById(R.id.collection_book_listview);
        List<View> cards = new ArrayList<>();
        for (int j = 0; j < books.getChildCount(); j++) {
            cards.add(books.getChildAt(j));
        }
        return cards;
    }

    /** The shown shelf rows of the shown list (grid or list), laid out. */
    private static List<View> rows(Activity shelf) {
        RecyclerView list = shelf.findViewById(R.id.shelf_collection_listview);
        // The shelf has a grid list and a vertical list and shows only one of them; the hidden one
        // is read instead only when the first is not visible.
        if (list.getVisibility() != View.VISIBLE) {
            list = shelf.findViewById(R.id.shelf_vertical_collection_listview);
        }
        // Robolectric does not lay these lists out by itself. A forced measure and layout, 1080
        // pixels wide and tall enough for every row, makes the RecyclerView bind and attach its
        // rows so that the child counts are real.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only visible rows that contain a book list count as shelves.
            if (row.getVisibility() == View.VISIBLE && row.findViewById(R.id.collection_book_listview) != null) {
                rows.add(row);
            }
        }
        return rows;
    }
}
