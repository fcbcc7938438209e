/*
 * Reports a book removed at position in a shelf: the shelf's cached adapter, if any, gets a remove
 * event, and the outer row at the shelf's index plus one is redrawn, so shelf 0 maps to row 1.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import fr.pelnodex.pubreader.domain.model.Shelf;

final class ItemRemovedInAdapterRunnable implements Runnable {
    final Shelf entry;
    final int position;
    final ShelfFragment owner;

    ItemRemovedInAdapterRunnable(ShelfFragment owner, Shelf entry, int position) {
        this.owner = owner;
        this.entry = entry;
        this.position = position;
    }

    @Override
    public final void run() {
        if (owner.collectionAdapters.containsKey(this.entry.getName())) {
            owner.collectionAdapters.get(this.entry.getName()).notifyItemRemoved(this.position);
        }
        owner.shelfAdapter.notifyItemChanged(owner.bookCollection.getStore().getShelves().indexOf(this.entry) + 1);
    }
}
