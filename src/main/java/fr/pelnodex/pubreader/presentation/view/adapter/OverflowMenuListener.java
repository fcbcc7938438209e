package fr.pelnodex.pubreader.presentation.view.adapter;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.domain.model.Presentation;

final class OverflowMenuListener implements View.OnClickListener {
    final SlideshowAdapter adapter;
    final Presentation slideshow;
    OverflowMenuListener(SlideshowAdapter adapter, Presentation slideshow) {
        this.adapter = adapter;
        this.slideshow = slideshow;
    }

    /**
     * Builds a fresh popup on each click, with an edit entry and a delete entry for this
     * slideshow. Delete is handled by DeleteSlideshowMenuListener.
     */
    @Override public final void onClick(View view) {
        PopupMenu popupMenu = new PopupMenu(adapter.fragment.getContext(), view); //open popup menu
        MenuItem modifyItem = popupMenu.getMenu().add(R.string.reader_slideshow_edit);
        modifyItem.setOnMenuItemClickListener(new EditItemClickListener(this));
        MenuItem deleteItem = popupMenu.getMenu().add(R.string.reader_slideshow_delete);
        deleteItem.setOnMenuItemClickListener(new DeleteSlideshowMenuListener(this));
        popupMenu.show();
    }
}
