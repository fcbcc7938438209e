/*
 * Routes clicks on ActionMenuView items to the personal space activity's onOptionsItemSelected, so
 * they are handled like options menu items, and returns whether that method handled the click.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.support.v7.widget.ActionMenuView;
import android.view.MenuItem;

final class MenuItemClickListener implements ActionMenuView.OnMenuItemClickListener {
    final PersonalSpaceActivity activity;

    MenuItemClickListener(PersonalSpaceActivity personalSpaceActivity) {
        this.activity = personalSpaceActivity;
    }

    @Override // android.support.v7.widget.ActionMenuView.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return this.activity.onOptionsItemSelected(menuItem);
    }
}
