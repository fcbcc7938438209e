package fr.pelnodex.pubreader.presentation.view.adapter;

import android.view.MenuItem;

import fr.pelnodex.pubreader.business.content.SlideshowStore;

import java.util.Date;

/**
 * Overflow-menu action that either discards or publishes the listener's slideshow, then reloads
 * the adapter so the list shows the result.
 */
final class SaveSlideshowMenuListener implements MenuItem.OnMenuItemClickListener {

    final OverflowMenuListener listener;

    SaveSlideshowMenuListener(OverflowMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // A null, empty or literal "null" cover path deletes the slideshow instead of publishing
        // it.
        if (listener.slideshow.getCoverPath() == null || listener.slideshow.getCoverPath().isEmpty() || listener.slideshow.getCoverPath().equalsIgnoreCase("null")) {
            SlideshowStore.deleteSlideshow(listener.slideshow);
        } else {
            listener.slideshow.setDate(new Date());
            listener.slideshow.setPublished(true);

            SlideshowStore.updateSlideshow(listener.slideshow);
        }

        listener.adapter.reload();

        return (true);
    }

}
