/*
 * Builds a popup menu of slide kinds to add to one Presentation when a view is clicked, then shows
 * it. Each entry gets its own menu listener, which holds this object and reads owner and item back
 * from it. The entries are page, resource, hyperlink and blank, in that order. The resource entry
 * appears only when the current publication has embedded resources and a newly built resource
 * table reports resources.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.View;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.ReaderManager;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.ResourceTableFragment;

final class AddSlideClickListener implements View.OnClickListener {

    final SlideshowAdapter owner;
    final Presentation item;

    AddSlideClickListener(SlideshowAdapter owner, Presentation item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        PopupMenu menu = new PopupMenu(owner.fragment.getContext(), v);
        menu.getMenu().add(R.string.reader_slideshow_slide_type_page).setOnMenuItemClickListener(new PageSlideMenuListener(this));

        if (ReaderManager.hasEmbeddedResources(ServiceLocator.getReaderManager().getPublication())) {
            Intent intent = new Intent();
            // The reader manager's current book id is handed to the resource table through an
            // intent extra.
            intent.putExtra("com.samirediteur.isamir.reader.EXTRA_BOOK_ID", ServiceLocator.getReaderManager().getBook().getId());

            // The picker is stored on the shared owner, replacing any earlier one on each click,
            // so ResourceSlideMenuListener later shows the one built for this menu.
            owner.resourcePickerDialog = (ResourceTableFragment) ResourceTableFragment.newInstance(intent);
            if (owner.resourcePickerDialog != null && owner.resourcePickerDialog.hasResources()) {
                menu.getMenu().add(R.string.reader_slideshow_slide_type_resource).setOnMenuItemClickListener(new ResourceSlideMenuListener(this));
            }
        }

        menu.getMenu().add(R.string.reader_slideshow_slide_type_hyperlink).setOnMenuItemClickListener(new HyperlinkSlideMenuListener(this));
        menu.getMenu().add(R.string.reader_slideshow_slide_type_blank).setOnMenuItemClickListener(new BlankSlideMenuListener(this));
        menu.show();
    }

}
