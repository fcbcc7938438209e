/*
 * Asks the owner's shelf adapter to rebind all rows; as a Runnable it can be handed to the thread
 * that owns the list.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

final class AdapterRefreshRunnable implements Runnable {
    final ShelfFragment owner;

    AdapterRefreshRunnable(ShelfFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.shelfAdapter.notifyDataSetChanged();
    }
}
