/*
 * Handles the page entry of the add-slide menu. It sets the parent's presentation as current
 * first, then calls showAddDialog, which receives only the owner.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import android.view.MenuItem;

final class PageSlideMenuListener implements MenuItem.OnMenuItemClickListener {

    final AddSlideClickListener parent;

    PageSlideMenuListener(AddSlideClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        this.parent.owner.fragment.setCurrentSlideshow(this.parent.item);
        SlideshowAdapter.showAddDialog(this.parent.owner);
        return (true);
    }

}
