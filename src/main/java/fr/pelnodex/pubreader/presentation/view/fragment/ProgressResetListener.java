/*
 * Dialog button handler that runs ShelfFragment.checkRights for the book, then switches the book's
 * cell from the download button to the progress bar, set to a fixed 20, so the cell shows progress
 * right after the tap.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.content.DialogInterface;
import android.view.View;

import fr.pelnodex.pubreader.domain.model.Book;

final class ProgressResetListener implements DialogInterface.OnClickListener {
    final ShelfFragment.BookAdapter holder;
    final Book book;
    final ShelfFragment.BookAdapter.BookViewHolder viewHolder;

    ProgressResetListener(ShelfFragment.BookAdapter holder, Book book, ShelfFragment.BookAdapter.BookViewHolder viewHolder) {
        this.holder = holder;
        this.book = book;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ShelfFragment.checkRights(this.holder.owner, this.book);

        this.viewHolder.downloadButton.setVisibility(View.GONE);
        this.viewHolder.progressBar.setVisibility(View.VISIBLE);
        this.viewHolder.progressBar.setProgress(20);
    }
}
