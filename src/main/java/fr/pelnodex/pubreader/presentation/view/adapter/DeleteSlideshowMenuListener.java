/*
 * Handles the delete menu item for the slideshow held by an OverflowMenuListener. A slideshow
 * without a usable server id is removed from SlideshowStore; one with an id is stamped with the
 * current date, flagged deleted and saved. Either way the listener's adapter reloads afterwards.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import android.view.MenuItem;

import fr.pelnodex.pubreader.business.content.SlideshowStore;

import java.util.Date;

/**
 * Overflow-menu action that either discards the listener's slideshow or marks it deleted, then
 * reloads the adapter so the list shows the result.
 */
final class DeleteSlideshowMenuListener implements MenuItem.OnMenuItemClickListener {

    /**
     * Gives access to the slideshow and the adapter of the row whose menu was opened.
     */
    final OverflowMenuListener listener;

    DeleteSlideshowMenuListener(OverflowMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // A null, empty or literal "null" server id deletes the slideshow instead of marking it
        // deleted.
        if (listener.slideshow.getServerId() == null || listener.slideshow.getServerId().isEmpty() || listener.slideshow.getServerId().equalsIgnoreCase("null")) {
            SlideshowStore.deleteSlideshow(listener.slideshow);
        } else {
            // The date is set at the moment of deletion, together with the flag.
            listener.slideshow.setDate(new Date());
            listener.slideshow.setDeleted(true);

            SlideshowStore.updateSlideshow(listener.slideshow);
        }

        // Runs in both branches, so the list drops the row whichever way it was deleted.
        listener.adapter.reload();

        // True marks the click as handled.
        return (true);
    }

}
