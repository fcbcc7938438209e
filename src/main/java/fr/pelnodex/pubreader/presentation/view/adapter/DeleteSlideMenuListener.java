package fr.pelnodex.pubreader.presentation.view.adapter;

import android.view.MenuItem;

import java.util.Date;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.domain.model.Presentation;

final class DeleteSlideMenuListener implements MenuItem.OnMenuItemClickListener {

    final SlideOptionsClickListener parent;

    DeleteSlideMenuListener(SlideOptionsClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        SlideshowStore repository = this.parent.owner.repository;

        Presentation.Slide slide = this.parent.item;
        // A slide without a server id is removed through the service locator's repository; one
        // with a server id is stamped with the current time, flagged deleted and updated instead.
        if (slide.getServerId() == null || slide.getServerId().isEmpty()) {
            ServiceLocator.getSlideshowRepository().removeSlide(slide);
        } else {
            slide.setTimestamp(new Date().getTime());
            slide.setDeleted(true);

            repository.updateItem(slide);
        }

        // Reload so the list reflects either outcome.
        this.parent.owner.reload();

        return (false);
    }

}
