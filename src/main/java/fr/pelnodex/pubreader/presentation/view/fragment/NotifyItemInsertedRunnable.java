package fr.pelnodex.pubreader.presentation.view.fragment;

/**
 * Posted runnable that tells the shelf adapter a row was inserted at the given position.
 */
final class NotifyItemInsertedRunnable implements Runnable {
    final ShelfFragment owner;
    final int position;

    NotifyItemInsertedRunnable(ShelfFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void run() {
        // Row 0 is the message row, so shelf i sits at row i + 1.
        owner.shelfAdapter.notifyItemInserted(position + 1);
    }
}
