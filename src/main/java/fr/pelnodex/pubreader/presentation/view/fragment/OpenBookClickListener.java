/*
 * Menu action that calls ShelfFragment.updateBook only for a book whose download finished
 * successfully; for any other download status it just closes the menu.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.view.View;

import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.presentation.view.component.AnchoredPopup;

final class OpenBookClickListener implements View.OnClickListener {
    final ShelfFragment.BookAdapter holder;
    final Book book;
    final AnchoredPopup menu;

    OpenBookClickListener(ShelfFragment.BookAdapter holder, Book book, AnchoredPopup menu) {
        this.holder = holder;
        this.book = book;
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        String tag = this.holder.TAG;
        if (this.book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL) {
            ShelfFragment.updateBook(this.holder.owner, this.book);
        }
        this.menu.dismiss();
    }
}
