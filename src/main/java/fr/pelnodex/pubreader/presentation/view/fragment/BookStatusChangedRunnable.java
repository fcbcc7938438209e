/*
 * Redraws one book's cell on every shelf that holds it. It walks all shelves in the store, and for
 * each shelf containing the book's id it looks up that shelf's adapter by name and refreshes the
 * cell at the book's index in that shelf.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.Shelf;

final class BookStatusChangedRunnable implements Runnable {
    final ShelfFragment owner;
    final Book book;

    BookStatusChangedRunnable(ShelfFragment owner, Book book) {
        this.owner = owner;
        this.book = book;
    }

    @Override
    public final void run() {
        for (Shelf entry : this.owner.bookCollection.getStore().getShelves()) {
            if (entry.containsBookId(this.book.getId())) {
                ShelfFragment.BookAdapter adapter = this.owner.collectionAdapters.get(entry.getName());
                // Shelves with no cached adapter are skipped.
                if (adapter != null) {
                    adapter.notifyItemChanged(entry.getBooks().indexOf(this.book));
                }
            }
        }
    }
}
