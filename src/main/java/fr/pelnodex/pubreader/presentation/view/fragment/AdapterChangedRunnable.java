/*
 * Redraws every row of the owner's shelf adapter; as a Runnable it can be posted to the thread
 * that owns the list.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

final class AdapterChangedRunnable implements Runnable {
    final ShelfFragment owner;

    AdapterChangedRunnable(ShelfFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.shelfAdapter.notifyDataSetChanged();
    }
}
