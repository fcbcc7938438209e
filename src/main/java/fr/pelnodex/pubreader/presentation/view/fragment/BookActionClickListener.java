/*
 * Handles a book's popup menu action: it asks the shelf manager to open the book when online,
 * using the adapter's context, and then closes the popup menu.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.view.View;

import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.presentation.view.component.AnchoredPopup;

final class BookActionClickListener implements View.OnClickListener {
    final ShelfFragment.BookAdapter holder;
    final Book book;
    final AnchoredPopup menu;

    BookActionClickListener(ShelfFragment.BookAdapter holder, Book book, AnchoredPopup menu) {
        this.holder = holder;
        this.book = book;
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        String tag = this.holder.TAG;
        this.holder.owner.bookCollection.openBookWhenOnline(this.book, this.holder.context);
        this.menu.dismiss();
    }
}
