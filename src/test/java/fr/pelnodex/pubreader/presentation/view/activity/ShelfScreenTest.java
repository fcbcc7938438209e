/*
 * Drives the shelf activity through Robolectric against the server that ShelfHost holds. Each test
 * seeds users and books in setUp, launches the shelf from the launcher and acts on its views,
 * menus and drawer. It then checks the toasts, visibility, stored preferences and server requests
 * that follow. A new host is made for every test and stopped in tearDown, so no server state or
 * sign-in carries over. Sign-ins and syncs finish later, so steps that start them are followed by
 * host.runSyncs or by Await.until polling with a timeout.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samirediteur.isamir.R;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.core.preferences.SeekBarPreference;
import fr.pelnodex.pubreader.testing.Await;

/**
 * The shelf screen's jobs, each started from the launcher: sign-in errors, pull to refresh and
 * the connectivity icon, grid and list views, and the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfScreenTest {

    /**
     * Rebuilt before every test, so the server's users, books and request log start from the seed
     * below.
     */
    private ShelfHost host;

    @Before
    public void setUp() throws Exception {
        host = new ShelfHost(RuntimeEnvironment.getApplication());
        // Every test starts with one user owning one book, so a signed-in shelf shows the single
        // row "My books: Premier livre" unless a test adds more.
        host.server.addUser("lea", "mot-de-passe");
        host.server.addBook("b1", "Premier livre");
        host.server.giveBook("lea", "b1");
    }

    @After
    public void tearDown() {
        // Stops what the host started, so the next test's host begins clean.
        host.stop();
    }

    @Test
    public void aWrongPasswordShowsTheErrorAtOnce() {
        ShelfActivity shelf = host.launchToShelf();
        View form = shelf.findViewById(R.id.shelf_login_view);
        ((EditText) form.findViewById(R.id.username_edt)).setText("lea");
        ((EditText) form.findViewById(R.id.password_edt)).setText("faux");
        form.findViewById(R.id.sign_in_button).performClick();

        // The sign-in answer comes back later, so the toast is polled for up to 10 seconds instead
        // of being checked at once.
        Await.until("the error", 10000, () -> ShadowToast.getLatestToast() != null);
        assertEquals(shelf.getString(R.string.shelf_auth_error_bad_credentials), ShadowToast.getTextOfLatestToast());
        // The form stays shown and its button is enabled again, so the user can retry without
        // reopening the screen.
        assertEquals(View.VISIBLE, form.getVisibility());
        assertTrue(form.findViewById(R.id.sign_in_button).isEnabled());
        // Counts requests whose path contains /user, to show the bad password was sent once and
        // not retried.
        assertEquals("one sign-in request", 1, host.server.requests().stream().filter(r -> r.contains("/user")).count());
    }

    @Test
    public void pullToRefreshSyncsAndTheConnectivityIconFollows() {
        ShelfActivity shelf = host.launchToShelf();
        host.signIn(shelf, "lea", "mot-de-passe");
        host.server.addBook("b2", "Nouveau livre");
        host.server.giveBook("lea", "b2");

        SwipeRefreshLayout swipe = shelf.findViewById(R.id.swipe_container);
        // Puts the spinner in the state a pull gesture leaves it in, so the assertFalse below
        // proves the screen turns it off.
        swipe.setRefreshing(true);
        // Calls the layout's own refresh listener, read by reflection from its mListener field, as
        // a real pull would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Runs the syncs the refresh queued; without it the new book never arrives and the wait
        // below times out.
        host.runSyncs();
        // Rows read as "shelf name: titles", and the expected text puts the new book before the
        // first one.
        Await.until("the new book", 10000, () -> ShelfHost.shelves(shelf).contains("My books: Nouveau livre, Premier livre"));
        assertFalse(swipe.isRefreshing());

        Menu menu = ((Toolbar) shelf.findViewById(R.id.toolbar)).getMenu();
        // The icon is compared by the resource it was created from, since drawables have no useful
        // equality.
        assertEquals(R.drawable.bar_wifi, shadowOf(menu.findItem(R.id.connectivity_indicator).getIcon()).getCreatedFromResId());
        // Removing the active network and broadcasting the connectivity change imitates a lost
        // connection; the new icon is polled for.
        shadowOf((ConnectivityManager) shelf.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shelf.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Await.until("the icon", 5000, () -> shadowOf(menu.findItem(R.id.connectivity_indicator).getIcon()).getCreatedFromResId() == R.drawable.bar_wifi_no);
    }

    @Test
    public void theMenuSwitchesBetweenGridAndList() {
        ShelfActivity shelf = host.launchToShelf();
        host.signIn(shelf, "lea", "mot-de-passe");
        Menu menu = ((Toolbar) shelf.findViewById(R.id.toolbar)).getMenu();

        // The same menu item toggles: the first tap hides the grid list and lays cards out
        // horizontally, the second hides the vertical list and brings back vertical cards.
        menu.performIdentifierAction(R.id.action_view_as_list, 0);
        assertEquals(View.GONE, shelf.findViewById(R.id.shelf_collection_listview).getVisibility());
        assertEquals("My books: Premier livre", ShelfHost.shelves(shelf).get(0));
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) ShelfHost.cards(shelf).get(0)).getOrientation());

        menu.performIdentifierAction(R.id.action_view_as_list, 0);
        assertEquals(View.GONE, shelf.findViewById(R.id.shelf_vertical_collection_listview).getVisibility());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) ShelfHost.cards(shelf).get(0)).getOrientation());
    }

    @Test
    public void theDrawerShowsAboutAndSettings() {
        ShelfActivity shelf = host.launchToShelf();
        host.signIn(shelf, "lea", "mot-de-passe");
        ListView drawer = shelf.findViewById(R.id.left_drawer_menu);

        // Drawer position 0 opens the about fragment; pending transactions are run so its views
        // exist before they are read.
        drawer.performItemClick(null, 0, 0);
        shelf.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Version 2.3.5 (467)", ((TextView) shelf.findViewById(R.id.about_version)).getText().toString());
        shelf.findViewById(R.id.about_website_link).performClick();
        // Each link starts an activity, so the test reads the intents Robolectric recorded, in
        // click order.
        assertEquals(shelf.getString(R.string.website_url), shadowOf(shelf).getNextStartedActivity().getDataString());
        shelf.findViewById(R.id.about_privacy_statement_link).performClick();
        assertEquals(shelf.getString(R.string.privacy_statement_url), shadowOf(shelf).getNextStartedActivity().getDataString());
        shelf.findViewById(R.id.about_support_link).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(shelf).getNextStartedActivity().getAction());
        // Back pops the about fragment, and the shelf's swipe layout is found again.
        shelf.onBackPressed();
        shelf.getSupportFragmentManager().executePendingTransactions();
        assertNotNull("back to the shelf", shelf.findViewById(R.id.swipe_container));

        // Position 1 starts the settings activity, which host.show builds from the intent the
        // shelf started.
        drawer.performItemClick(null, 1, 1);
        SettingsActivity settingsScreen = host.show(host.awaitStarted());
        PreferenceFragment settings = (PreferenceFragment) settingsScreen.getFragmentManager().findFragmentByTag("fragment_storage_settings");
        // The import deletes its packages only with the SD-card option off, where the choice shows.
        ((CheckBoxPreference) settings.findPreference("storage_delete_file_after_import")).setChecked(false);
        // Read with true as the default, so a false result proves the check box wrote the value.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(shelf).getBoolean("storage_delete_file_after_import", true));
        ((CheckBoxPreference) settings.findPreference("storage_use_sdcard_for_import")).setChecked(true);
        // Turning the SD-card option on removes the delete choice from the screen, so
        // findPreference returns null for it.
        assertNull("the SD card section", settings.findPreference("storage_delete_file_after_import"));
        SeekBarPreference fontSize = (SeekBarPreference) settings.findPreference("font_size");
        ((SeekBar) fontSize.getView(null, new LinearLayout(settingsScreen)).findViewById(R.id.seekBarPrefSeekBar)).setProgress(70);
        View shown = fontSize.getView(null, new LinearLayout(settingsScreen));
        assertEquals("120", ((TextView) shown.findViewById(R.id.seekBarPrefValue)).getText().toString());
        assertEquals(120, PreferenceManager.getDefaultSharedPreferences(shelf).getInt("font_size", 0));
    }

    @Test
    public void loggingOutEmptiesTheShelfAndTheFormSignsInAnotherUser() {
        host.server.addUser("bob", "secret");
        host.server.addBook("b2", "Second livre");
        host.server.giveBook("bob", "b2");
        host.show(host.launcherIntent());
        // Built by hand from the intent the launcher started, so that its controller can apply a
        // configuration change later.
        ActivityController<ShelfActivity> screen = Robolectric.buildActivity(ShelfActivity.class, host.awaitStarted()).setup();
        host.signIn(screen.get(), "lea", "mot-de-passe");
        Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The rotation recreates the activity; the instance returned is the new one, and every
        // later check uses it.
        ShelfActivity shelf = screen.configurationChange(turned).get();
        // The new screen signs in again, which requests a sync.
        host.runSyncs();
        assertEquals(List.of("My books: Premier livre"), ShelfHost.shelves(shelf));

        ((ListView) shelf.findViewById(R.id.left_drawer_menu)).performItemClick(null, 2, 2);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the posted log-out work finish before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ServiceLocator.getAuthManager().isLoggedIn());
        assertEquals(View.VISIBLE, shelf.findViewById(R.id.shelf_login_view).getVisibility());
        // The shelf list is emptied, not just hidden behind the form.
        assertEquals(List.of(), ShelfHost.shelves(shelf));

        host.signIn(shelf, "bob", "secret");
        // Signing in again from the same form shows only the second user's book.
        assertEquals(List.of("My books: Second livre"), ShelfHost.shelves(shelf));
    }
}
