/*
 * Provides a base screen with a navigation drawer listing SlideItems beside a single content
 * fragment kept in R.id.container under the tag container. Subclasses supply the first fragment
 * and react to drawer picks, and may override createDrawerItems, whose list the adapter shows and
 * setDrawerItems later edits in place. The drawer toggle drives the toolbar's navigation button
 * and is kept in step through onPostCreate, onConfigurationChanged and onOptionsItemSelected.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.presentation.view.adapter.MenuDrawerAdapter;
import fr.pelnodex.pubreader.presentation.view.slideshow.item.SlideItem;

import java.util.ArrayList;
import java.util.List;

public abstract class DrawerMenuActivity extends BaseActivity {

    private static final String TAG = DrawerMenuActivity.class.getSimpleName();
    private List<SlideItem> drawerItems;
    private MenuDrawerAdapter drawerAdapter;
    DrawerLayout drawerLayout;
    private ListView drawerList;

    private ActionBarDrawerToggle drawerToggle;
    /**
     * title and originalTitle both start from the activity title after any EXTRA_TITLE has been
     * applied.
     */
    CharSequence title;
    CharSequence originalTitle;
    private Toolbar toolbar;

    private Fragment currentFragment;

    // specific initial choice depending of project
    protected abstract Fragment createInitialFragment();

    // specific call depending of project to display the selected item
    public abstract void onDrawerItemSelected(SlideItem slide);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        if (getIntent().hasExtra(Intent.EXTRA_TITLE)) {
            this.setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        }
        drawerItems = new ArrayList<>();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        title = originalTitle = getTitle();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer_menu);

        // Set the drawer shadow
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // fill the drawer menu with project specific items
        this.drawerItems = createDrawerItems();
        drawerAdapter = new MenuDrawerAdapter(this, drawerItems);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        drawerToggle = new DrawerMenuToggle(this, this, drawerLayout, toolbar, R.string.shelf_drawer_open_tooltip, R.string.shelf_drawer_close_tooltip);
        // The built-in drawer indicator is off, so the toolbar shows the custom logo icon and its
        // navigation clicks go to DrawerToggleClickListener instead.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.drawable.bar_drawer_indicator_with_logo);
        drawerToggle.setToolbarNavigationClickListener(new DrawerToggleClickListener(this));
        drawerLayout.setDrawerListener(drawerToggle);

        // Only a fresh start creates the initial fragment; after recreation the fragment manager
        // has restored it, so it is found by the same tag instead of being added a second time.
        if (savedInstanceState == null) {
            currentFragment = createInitialFragment();
            Intent intent = getIntent();
            Bundle arguments = new Bundle();
            // The intent's data URI goes under the _uri key and all extras are copied as they are;
            // because putAll runs second, an extra also named _uri replaces the URI.
            if (intent != null) {
                Uri data = intent.getData();
                if (data != null) {
                    arguments.putParcelable("_uri", data);
                }
                if (intent.getExtras() != null) {
                    arguments.putAll(intent.getExtras());
                }
            }
            currentFragment.setArguments(arguments);
            // specific choice depending of the project
            getSupportFragmentManager().beginTransaction().add(R.id.container, currentFragment, "container").commit();
        } else {
            currentFragment = getSupportFragmentManager().findFragmentByTag("container");
        }
    }

    /**
     * The default returns an empty, mutable list; an override must also return a mutable list,
     * because setDrawerItems clears and refills the same instance the adapter holds.
     */
    public List<SlideItem> createDrawerItems() {
        return new ArrayList<>();
    }

    public final void setDrawerItems(List<SlideItem> items) {
        // If items is the same list instance as drawerItems, clear empties it first and the drawer
        // ends up empty.
        drawerItems.clear();
        drawerItems.addAll(items);
        drawerAdapter.notifyDataSetChanged();
    }

    public final Fragment getCurrentFragment() {
        return currentFragment;
    }

    public final void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
        // commitAllowingStateLoss lets the swap run even after state has been saved, with the risk
        // that it is lost if the activity is then restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment, "container").commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle sees the item first and consumes it when it handles it; other items fall
        // through to the base class.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restoration makes the toggle match whether the drawer was left open or
        // closed.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    private final class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Null entries are ignored: no callback, no check mark, and the drawer stays open.
            if (drawerItems.get(position) != null) {
                onDrawerItemSelected(drawerItems.get(position));
                drawerList.setItemChecked(position, true);
                drawerLayout.closeDrawer(drawerList);
            }
        }
    }
}
