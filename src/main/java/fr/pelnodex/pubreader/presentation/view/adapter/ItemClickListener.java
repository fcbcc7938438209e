/*
 * Forwards a click on a presentation row to the owner's fragment by passing that presentation's id
 * to forwardMessage; no other state is involved.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import android.view.View;

import fr.pelnodex.pubreader.domain.model.Presentation;

final class ItemClickListener implements View.OnClickListener {

    final SlideshowAdapter owner;
    final Presentation item;

    ItemClickListener(SlideshowAdapter owner, Presentation item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        owner.fragment.forwardMessage(this.item.getId());
    }

}
