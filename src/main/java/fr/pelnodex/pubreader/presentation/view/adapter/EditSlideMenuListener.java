/*
 * Opens an edit dialog for the slide held by a SlideOptionsClickListener. Both dialogs are built
 * from the slide id through an intent factory, get the owner adapter as their listener, and are
 * shown on the owner fragment's fragment manager under their class's simple name.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import android.view.MenuItem;

import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.EditHyperlinkDialogFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.SlideshowEditDialog;

final class EditSlideMenuListener implements MenuItem.OnMenuItemClickListener {

    final SlideOptionsClickListener parent;

    EditSlideMenuListener(SlideOptionsClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Only SlideType.URL slides get the hyperlink editor; every other type, whatever it is,
        // falls through to SlideshowEditDialog.
        if (this.parent.item.getType() == Presentation.Slide.SlideType.URL) {
            EditHyperlinkDialogFragment editHyperlinkDialog = EditHyperlinkDialogFragment.newInstance(EditHyperlinkDialogFragment.createIntent(parent.item.getSlideId()));
            editHyperlinkDialog.setListener(this.parent.owner);
            editHyperlinkDialog.show(this.parent.owner.fragment.getFragmentManager(), EditHyperlinkDialogFragment.class.getSimpleName());
        } else {
            SlideshowEditDialog editSlideshowDialog = SlideshowEditDialog.newInstance(SlideshowEditDialog.buildIntent(this.parent.item.getSlideId()));
            editSlideshowDialog.setListener(this.parent.owner);
            editSlideshowDialog.show(this.parent.owner.fragment.getFragmentManager(), SlideshowEditDialog.class.getSimpleName());
        }
        // Returns false, so the click is not reported as consumed, whereas the add-slide menu
        // listeners return true.
        return (false);
    }

}
