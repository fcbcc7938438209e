/*
 * Click handler that toggles the activity's drawer on the start side, closing it when open and
 * opening it otherwise. Gravity.START follows the layout direction, so in right-to-left layouts it
 * is the right-hand drawer.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.view.Gravity;
import android.view.View;

/**
 * Opens or closes the start drawer on click.
 */
final class DrawerToggleListener implements View.OnClickListener {
    final ReaderActivity activity;

    DrawerToggleListener(ReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.drawerLayout.isDrawerOpen(Gravity.START)) {
            activity.drawerLayout.closeDrawer(Gravity.START);
        } else {
            activity.drawerLayout.openDrawer(Gravity.START);
        }
    }
}
