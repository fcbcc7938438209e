/*
 * Removes the outer row for the shelf at position, shifted by one for the message row, so shelf 2
 * leaves row 3; the per-shelf adapter map is then cleared.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

final class NotifyItemRemovedRunnable implements Runnable {
    final ShelfFragment owner;
    final int position;

    NotifyItemRemovedRunnable(ShelfFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void run() {
        owner.shelfAdapter.notifyItemRemoved(position + 1);
        owner.collectionAdapters.clear();
    }
}
