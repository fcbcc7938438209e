/*
 * Toggles the start-side navigation drawer on each click: it closes the drawer if it is open and
 * opens it otherwise.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.view.View;

final class DrawerToggleClickListener implements View.OnClickListener {
    final DrawerMenuActivity activity;

    DrawerToggleClickListener(DrawerMenuActivity drawerMenuActivity) {
        this.activity = drawerMenuActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // 8388611 is Gravity.START
        if (this.activity.drawerLayout.isDrawerOpen(8388611)) {
            // These DrawerLayout calls animate the drawer by default.
            this.activity.drawerLayout.closeDrawer(8388611);
        } else {
            this.activity.drawerLayout.openDrawer(8388611);
        }
    }
}
