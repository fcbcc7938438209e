/*
 * Builds a ShelfManager over a DefaultLibrary before the base drawer screen creates its first
 * fragment, then restores a stored login, migrates old book files and opens a data link once.
 * ShelfManager is shared with ShelfFragment and SyncStateReceiver, which both switch it to the
 * signed-in user. Sync feedback flows from onLoadingChanged, which asks for a manual sync, to the
 * broadcasts caught by the SyncStateReceiver registered in registerSyncListener, which then calls
 * the SyncListener. The volatile loginCancelled flag is the only state shared with the background
 * login thread.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.ShelfManager;
import fr.pelnodex.pubreader.core.sync.SyncHelper;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.LocalBook;
import fr.pelnodex.pubreader.library.DefaultLibrary;
import fr.pelnodex.pubreader.presentation.view.fragment.AboutFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.LoginDialogFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.ShelfFragment;
import fr.pelnodex.pubreader.presentation.view.slideshow.item.PageItem;
import fr.pelnodex.pubreader.presentation.view.slideshow.item.SlideItem;
import fr.pelnodex.pubreader.storage.NetworkUtils;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf: ShelfFragment in the drawer screen, with about, settings and logout in the drawer.
 * A data link such as pubreader://open?book=..&idref=..&folio=..&cfi=.. opens that book at that
 * position for the signed-in account once it is authenticated again.
 */
public class ShelfActivity extends DrawerMenuActivity implements ShelfFragment.ShelfListener {

    /**
     * Ids given to the drawer items in createDrawerItems and matched again in
     * onDrawerItemSelected; they must stay distinct.
     */
    private static final int DRAWER_ABOUT = 1;
    private static final int DRAWER_SETTINGS = 2;
    private static final int DRAWER_LOGOUT = 3;

    /**
     * Created anew with each activity, before super.onCreate; it is also read by
     * SyncStateReceiver, which switches its user after a sync.
     */
    ShelfManager shelfController;
    /**
     * Volatile because onDestroy writes it on the UI thread while the thread started in
     * restoreSession reads it.
     */
    volatile boolean loginCancelled;
    /**
     * Read by SyncStateReceiver on each broadcast; while it is null, broadcasts are ignored.
     */
    SyncListener syncListener;
    /**
     * Non-null only between registerSyncListener and unregisterSyncListener.
     */
    private SyncStateReceiver syncReceiver;

    /**
     * Gets the three sync states; onSyncFail is also called directly by onLoadingChanged when no
     * sync can be requested.
     */
    public interface SyncListener {
        void onSyncStart();

        void onSyncStop();

        void onSyncFail();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ShelfActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment built in super.onCreate takes the controller, so it must exist first.
        shelfController = new ShelfManager(getApplicationContext(), new DefaultLibrary(getApplicationContext()));
        super.onCreate(savedInstanceState);
        // A shelf kept or restored when the screen is made anew gets this screen's controller.
        if (getCurrentFragment() instanceof ShelfFragment) {
            ((ShelfFragment) getCurrentFragment()).setBookCollection(shelfController);
        }
        setTitle(R.string.shelf_screen_title);
        // The signed-in user's books are loaded in onResume, which follows.
        if (ServiceLocator.getAuthManager().isLoggedIn()) {
            restoreSession();
        }
        // Runs on every creation, recreations included, but only books not yet migrated are picked
        // up.
        migrateBooks();
        // A restored instance already handled its link, so the link is opened only on the first
        // creation.
        if (savedInstanceState == null) {
            openLink(getIntent().getData());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A start while signed in, or a sign-in made on another screen (the sign-up page, the
        // system's account route), shows the user's books without the form, as a sign-in from
        // the form does.
        if (ServiceLocator.getAuthManager().isLoggedIn()) {
            // Runs on every resume, so each return to the shelf loads the current login's books.
            shelfController.switchUser(ServiceLocator.getAuthManager().getLogin());
            showLoginForm(View.GONE);
        }
    }

    /**
     * After a logout the library forgets its user, which empties the shelf, and the form shows
     * again; the next sign-in loads that user's books.
     */
    void onLoggedOut() {
        ((DefaultLibrary) shelfController.getStore()).setName(null);
        showLoginForm(View.VISIBLE);
    }

    /** The form is in the shelf's view only; the about screen has none. */
    private void showLoginForm(int visibility) {
        View form = findViewById(R.id.shelf_login_view);
        if (form != null) {
            form.setVisibility(visibility);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a SyncWaitRunnable still retrying the login.
        loginCancelled = true;
        super.onDestroy();
    }

    @Override
    protected Fragment createInitialFragment() {
        // The intent is passed on so the fragment sees the same launch data as this screen.
        return ShelfFragment.newInstance(getIntent(), shelfController);
    }

    @Override
    public List<SlideItem> createDrawerItems() {
        List<SlideItem> items = new ArrayList<>();
        items.add(PageItem.create(DRAWER_ABOUT, getString(R.string.shelf_drawer_about), R.drawable.shelf_drawer_about_icon));
        items.add(PageItem.create(DRAWER_SETTINGS, getString(R.string.shelf_drawer_settings), R.drawable.shelf_drawer_settings_icon));
        items.add(PageItem.create(DRAWER_LOGOUT, getString(R.string.shelf_drawer_logout), R.drawable.shelf_drawer_logout_icon));
        return items;
    }

    @Override
    public void onDrawerItemSelected(SlideItem slide) {
        // Ids other than the three drawer ids are ignored.
        switch (slide.getId()) {
            case DRAWER_ABOUT:
                setCurrentFragment(new AboutFragment());
                break;
            case DRAWER_SETTINGS:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case DRAWER_LOGOUT:
                // Logging out needs a yes in this dialog, handled by LogoutClickListener; no only
                // closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.shelf_dialog_logout_title)
                        .setMessage(R.string.shelf_dialog_logout_message)
                        .setPositiveButton(R.string.yes, new LogoutClickListener(this))
                        .setNegativeButton(R.string.no, null)
                        .show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the about screen returns to the shelf.
        if (!(getCurrentFragment() instanceof ShelfFragment)) {
            setCurrentFragment(ShelfFragment.newInstance(getIntent(), shelfController));
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        // Only the start of a load asks for a sync; its end does nothing here.
        if (!loading) {
            return;
        }
        // A manual sync of the signed-in account; its start, stop and fail broadcasts reach the
        // sync listener.
        Account account = null;
        if (ServiceLocator.getAuthManager().isLoggedIn()) {
            // The account is named by login and the app's account type, as in storedPassword.
            account = new Account(ServiceLocator.getAuthManager().getLogin(), "com.samirediteur.isamir");
        }
        // Signed out or offline, no broadcast will come, so the listener is told of the failure at
        // once.
        if (account != null && NetworkUtils.isOnline(this)) {
            SyncHelper.requestManualSync(account, true);
        } else if (syncListener != null) {
            syncListener.onSyncFail();
        }
    }

    @Override
    public void onForwardClicked() {
        // The tag check keeps repeated taps from stacking a second login dialog.
        if (getSupportFragmentManager().findFragmentByTag("fragment_login") == null) {
            LoginDialogFragment.newInstance().show(getSupportFragmentManager(), "fragment_login");
        }
    }

    @Override
    public void registerSyncListener(SyncListener listener) {
        // Unregistering first keeps at most one receiver registered when this is called again.
        unregisterSyncListener();
        syncListener = listener;
        syncReceiver = new SyncStateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samirediteur.isamir.sync.start");
        filter.addAction("com.samirediteur.isamir.sync.stop");
        filter.addAction("com.samirediteur.isamir.sync.fail");
        // Context-registered, so every registration must be undone by unregisterSyncListener.
        registerReceiver(syncReceiver, filter);
    }

    @Override
    public void unregisterSyncListener() {
        // Does nothing to the receiver when none is registered, so it may be called more than
        // once.
        if (syncReceiver != null) {
            unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        syncListener = null;
    }

    /**
     * The book is known but its file is absent: asks before downloading it.
     */
    static void confirmDownload(ShelfActivity activity, LocalBook book) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.shelf_dialog_confirm_book_download_title)
                .setMessage(R.string.shelf_dialog_confirm_book_download_message)
                .setPositiveButton(R.string.shelf_book_menu_download_action, new DownloadConfirmListener(activity, book))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void openLink(Uri data) {
        // Opaque URIs have no query part, and getQueryParameter throws on them, so they are
        // dropped before the book is read; a link without a book also does nothing.
        if (data == null || data.isOpaque() || TextUtils.isEmpty(data.getQueryParameter("book"))) {
            return;
        }
        // A link reached while signed out is ignored; no login is asked for.
        if (!ServiceLocator.getAuthManager().isLoggedIn()) {
            return;
        }
        String login = ServiceLocator.getAuthManager().getLogin();
        // Indeterminate progress dialog, passed on to AuthCallback together with the link's
        // values.
        ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.shelf_auth_dialog_login_in_progress), true);
        // Query parameters missing from the link reach AuthCallback as null; only the book is
        // checked.
        ServiceLocator.getAuthManager().authenticate(login, storedPassword(login), new AuthCallback(this, dialog,
                data.getQueryParameter("book"), data.getQueryParameter("idref"),
                data.getQueryParameter("folio"), data.getQueryParameter("cfi")));
    }

    /**
     * Signs the stored account in again without telling the user; offline, the login is retried
     * until it succeeds.
     */
    private void restoreSession() {
        String login = ServiceLocator.getAuthManager().getLogin();
        // Online, a single authenticate call; offline, a background thread takes over so the UI
        // thread never waits.
        if (NetworkUtils.isOnline(this)) {
            ServiceLocator.getAuthManager().authenticate(login, storedPassword(login), new LoggingAuthCallback(this));
        } else {
            new Thread(new SyncWaitRunnable(this, login, storedPassword(login))).start();
        }
    }

    private String storedPassword(String login) {
        // AccountManager returns null when no password is stored for this login's account.
        return AccountManager.get(this).getPassword(new Account(login, "com.samirediteur.isamir"));
    }

    /**
     * Downloaded books stored before format version 1 are unzipped and given a header file.
     */
    private void migrateBooks() {
        List<Book> books = new ArrayList<>();
        for (Book book : ServiceLocator.getBookRepository().getAllBooks()) {
            // Both tests are needed: version 0 with no file on disk is skipped, since there is
            // nothing to unzip.
            if (book.getStorageFormatVersion() < 1 && StorageUtils.getBookEpubFile(this, book.getIsbn()).exists()) {
                books.add(book);
            }
        }
        if (!books.isEmpty()) {
            // Only runs when at least one book needs migrating; the list becomes the task's
            // varargs array.
            new MigrationTask(this).execute(books.toArray(new Book[0]));
        }
    }
}
