package fr.pelnodex.pubreader.presentation.view.activity;

import android.view.Menu;
import android.view.MenuItem;

import fr.pelnodex.pubreader.presentation.view.component.search.SearchView;

/**
 * Handles the search view closing. It passes true to setOtherMenuItemsVisible with the same menu
 * and item that the open listener passes false with.
 */
final class SearchSubmitListener implements SearchView.CloseListener
{
    final Menu menu;
    final MenuItem menuItem;
    final ReaderActivity activity;

    SearchSubmitListener(final ReaderActivity readerActivity,
                         final Menu optionsMenu, MenuItem searchMenuItem)
    {
        activity = readerActivity;
        menu = optionsMenu;
        menuItem = searchMenuItem;
    }

    @Override
    public final boolean onClose()
    {
        ReaderActivity.setOtherMenuItemsVisible(activity,
            menu,
            menuItem,
            true);
        // Runs after setOtherMenuItemsVisible has been called with this menu and item.
        activity.onSearchClosed();
        return false;
    }
}
