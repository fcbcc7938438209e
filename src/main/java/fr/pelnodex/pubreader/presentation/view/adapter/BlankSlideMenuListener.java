/*
 * Handles the blank entry of the add-slide menu. It makes the parent's presentation the fragment's
 * current slideshow, then opens the owner's add-blank-slide dialog and returns true.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import android.view.MenuItem;

final class BlankSlideMenuListener implements MenuItem.OnMenuItemClickListener {

    final AddSlideClickListener parent;

    BlankSlideMenuListener(AddSlideClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        this.parent.owner.fragment.setCurrentSlideshow(this.parent.item);
        SlideshowAdapter.showAddBlankSlideDialog(this.parent.owner, this.parent.item);
        return (true);
    }

}
