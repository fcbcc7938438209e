/*
 * Opens the edit dialog for the slideshow held by the parent OverflowMenuListener when its edit
 * entry is tapped. The dialog gets the parent's SlideshowAdapter as listener, so the adapter's
 * dialog callback reloads the list, and returning true marks the click as handled.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import android.view.MenuItem;

import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.SlideshowEditDialog;

final class EditItemClickListener implements MenuItem.OnMenuItemClickListener {
    final OverflowMenuListener parent;
    EditItemClickListener(OverflowMenuListener parent) {
        this.parent = parent;
    }

    @Override public final boolean onMenuItemClick(MenuItem item) {
        SlideshowEditDialog slideshowEditDialog = SlideshowEditDialog.newInstance(SlideshowEditDialog.buildSlideshowIntent(parent.slideshow.getId(), true));
        slideshowEditDialog.setListener(parent.adapter);
        slideshowEditDialog.show(parent.adapter.fragment.getFragmentManager(), SlideshowEditDialog.class.getSimpleName());
        return true;
    }
}
