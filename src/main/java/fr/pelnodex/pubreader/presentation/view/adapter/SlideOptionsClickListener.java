/*
 * Shows a popup of actions for one slide, and each action gets a listener that reads owner and
 * slide back from this object. An edit entry is added only when isRenderable() is true, and a
 * delete entry only when isLinkable() is true.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import android.support.v7.widget.PopupMenu;
import android.view.View;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.domain.model.Presentation;

final class SlideOptionsClickListener implements View.OnClickListener {

    final SlideshowAdapter owner;
    final Presentation.Slide item;

    SlideOptionsClickListener(SlideshowAdapter owner, Presentation.Slide item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        PopupMenu menu = new PopupMenu(owner.fragment.getContext(), v);

        if (this.item.isRenderable()) {
            menu.getMenu().add(R.string.reader_slideshow_edit).setOnMenuItemClickListener(new EditSlideMenuListener(this));
        }

        if (this.item.isLinkable()) {
            menu.getMenu().add(R.string.delete).setOnMenuItemClickListener(new DeleteSlideMenuListener(this));
        }

        // If neither check passes, the popup is still shown, but with no entries.
        menu.show();
    }

}
