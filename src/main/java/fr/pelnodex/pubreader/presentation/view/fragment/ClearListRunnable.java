/*
 * Redraws every shelf row, then empties the map of per-shelf book adapters keyed by shelf name, so
 * later lookups by name find nothing until adapters are stored again.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

final class ClearListRunnable implements Runnable {
    final ShelfFragment owner;

    ClearListRunnable(ShelfFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.shelfAdapter.notifyDataSetChanged();
        this.owner.collectionAdapters.clear();
    }
}
