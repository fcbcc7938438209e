/*
 * Reports a book inserted at position in a shelf: the shelf's cached adapter, if any, gets an
 * insert event, and the outer row at the shelf's index plus one is redrawn. A shelf missing from
 * the store gives -1 + 1 = 0, the message row.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import fr.pelnodex.pubreader.domain.model.Shelf;

final class ItemInsertedInAdapterRunnable implements Runnable {
    final Shelf entry;
    final int position;
    final ShelfFragment owner;

    ItemInsertedInAdapterRunnable(ShelfFragment owner, Shelf entry, int position) {
        this.owner = owner;
        this.entry = entry;
        this.position = position;
    }

    @Override
    public final void run() {
        if (this.owner.collectionAdapters.containsKey(this.entry.getName())) {
            this.owner.collectionAdapters.get(this.entry.getName()).notifyItemInserted(this.position);
        }

        this.owner.shelfAdapter.notifyItemChanged(this.owner.bookCollection.getStore().getShelves().indexOf(entry) + 1);
    }
}
