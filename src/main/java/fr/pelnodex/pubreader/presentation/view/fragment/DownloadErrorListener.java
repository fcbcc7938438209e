/*
 * Shelf manager callbacks that report download problems to the user. onShelfUpdated shows the
 * download-limit toast; onBookSelected shows the insufficient-storage toast and then redraws that
 * book's cell in every shelf holding it, the same walk BookStatusChangedRunnable performs.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ShelfManager;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.Shelf;

final class DownloadErrorListener implements ShelfManager.ShelfListener {
    final ShelfFragment owner;

    DownloadErrorListener(ShelfFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onShelfUpdated() {
        Toast.makeText(this.owner.getActivity(), R.string.shelf_download_limit_reached_message,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onBookSelected(Book book) {
        Toast.makeText(this.owner.getActivity(), this.owner.getString(R.string.storage_space_insuficcient),
                Toast.LENGTH_SHORT).show();
        // A book may sit on several shelves, so each one with a cached adapter is refreshed at the
        // book's own index.
        for (Shelf entry : this.owner.bookCollection.getStore().getShelves()) {
            if (entry.containsBookId(book.getId())) {
                ShelfFragment.BookAdapter adapter = this.owner.collectionAdapters.get(entry.getName());
                if (adapter != null) {
                    adapter.notifyItemChanged(entry.getBooks().indexOf(book));
                }
            }
        }
    }
}
