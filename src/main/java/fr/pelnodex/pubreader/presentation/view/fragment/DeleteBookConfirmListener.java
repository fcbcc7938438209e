/*
 * Positive-button handler of the delete dialog; it reuses the book and adapter held by the
 * DeleteBookClickListener that built the dialog and removes the book through
 * ShelfFragment.deleteBook.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.content.DialogInterface;

final class DeleteBookConfirmListener implements DialogInterface.OnClickListener {
    final DeleteBookClickListener parent;

    DeleteBookConfirmListener(DeleteBookClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ShelfFragment.deleteBook(this.parent.holder.owner, this.parent.book);
    }
}
