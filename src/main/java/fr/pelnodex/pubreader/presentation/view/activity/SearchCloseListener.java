package fr.pelnodex.pubreader.presentation.view.activity;

import android.view.Menu;
import android.view.MenuItem;

import fr.pelnodex.pubreader.presentation.view.component.search.SearchView;

/**
 * Handles the search view opening. It passes false to setOtherMenuItemsVisible, the counterpart
 * of the close listener's true.
 */
final class SearchCloseListener implements SearchView.SearchOpenListener {
    final ReaderActivity activity;
    final Menu menu;
    final MenuItem menuItem;

    SearchCloseListener(ReaderActivity readerActivity, Menu optionsMenu, MenuItem menuItem) {
        this.activity = readerActivity;
        this.menu = optionsMenu;
        this.menuItem = menuItem;
    }

    @Override
    public final boolean onSearchOpen() {
        ReaderActivity.setOtherMenuItemsVisible(this.activity, this.menu, this.menuItem, false);
        ReaderActivity.showOverlay(this.activity);
        return false;
    }
}
