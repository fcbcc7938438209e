/*
 * Ties the navigation drawer to the toolbar's toggle and swaps the action bar title as the drawer
 * moves. The activity's title shows while the drawer is open, and its original title returns once
 * it is closed.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.samirediteur.isamir.R;

final class DrawerMenuToggle extends ActionBarDrawerToggle {
    final DrawerMenuActivity activity;

    DrawerMenuToggle(DrawerMenuActivity drawerMenuActivity, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, R.string.shelf_drawer_open_tooltip, R.string.shelf_drawer_close_tooltip);
        this.activity = drawerMenuActivity;
    }

    @Override // android.support.v7.app.ActionBarDrawerToggle, android.support.v4.widget.DrawerLayout.DrawerListener
    public final void onDrawerClosed(View view) {
        // getSupportActionBar() must be non-null here, so the activity needs an action bar set
        // before the drawer is used.
        this.activity.getSupportActionBar().setTitle(this.activity.originalTitle);
    }

    @Override // android.support.v7.app.ActionBarDrawerToggle, android.support.v4.widget.DrawerLayout.DrawerListener
    public final void onDrawerOpened(View view) {
        this.activity.getSupportActionBar().setTitle(this.activity.title);
    }

    @Override // android.support.v7.app.ActionBarDrawerToggle, android.support.v4.widget.DrawerLayout.DrawerListener
    public final void onDrawerSlide(View view, float f) {
        // Forwarding a fixed offset of 0 keeps the toggle icon in its closed state, so it does not
        // animate while the drawer is dragged, yet the base class still receives each slide event.
        super.onDrawerSlide(view, 0.0f);
    }
}
