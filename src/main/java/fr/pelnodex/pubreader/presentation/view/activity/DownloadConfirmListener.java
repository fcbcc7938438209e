/*
 * Dialog click handler that starts fetching the chosen book through the shelf controller. It does
 * not look at which button was pressed, so any button it is attached to starts the fetch. Results
 * come back to a StorageSpaceCallback, which shows its toasts in this listener's activity.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.DialogInterface;

import fr.pelnodex.pubreader.domain.model.Book;

final class DownloadConfirmListener implements DialogInterface.OnClickListener
{
    final Book book;
    final ShelfActivity activity;

    DownloadConfirmListener(final ShelfActivity shelfActivity,
                            final Book selectedBook)
    {
        activity = shelfActivity;
        book = selectedBook;
    }

    @Override
    public final void onClick(final DialogInterface dialog,
                              final int which)
    {
        activity.shelfController.fetchBook(
            book,
            new StorageSpaceCallback(DownloadConfirmListener.this),
            false);
    }
}
