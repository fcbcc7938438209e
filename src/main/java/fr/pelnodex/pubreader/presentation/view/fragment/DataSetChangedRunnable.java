/*
 * Rebinds every row of the owner's shelf adapter when run, so the redraw can be posted to the
 * list's thread.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

final class DataSetChangedRunnable implements Runnable {
    final ShelfFragment owner;

    DataSetChangedRunnable(ShelfFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.shelfAdapter.notifyDataSetChanged();
    }
}
