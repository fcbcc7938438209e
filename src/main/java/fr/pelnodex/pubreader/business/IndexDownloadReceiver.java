/*
 * Handles the index-download success broadcast that ServiceLocator.init registers it for. It loads
 * the book named in the BOOK_ID extra, copies its server index date onto its local index date and
 * saves the book through the repository. After each successful index download, the book's local
 * date therefore equals its server date. Broadcasts with any other action match no case and change
 * nothing.
 */
package fr.pelnodex.pubreader.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.pelnodex.pubreader.domain.model.Book;

import java.util.Date;

final class IndexDownloadReceiver extends BroadcastReceiver
{

    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        String bookId;
        switch(intent.getAction())
        {
            case "com.samirediteur.isamir.action.BROADCAST_INDEX_DOWNLOAD_SUCCESS":
                bookId = intent.getStringExtra("com.samirediteur.isamir.extra.BOOK_ID");
                intent.getStringExtra("com.samirediteur.isamir.extra.INDEX_URL");
                Book book = ServiceLocator.getBookRepository().getBook(bookId);
                Date lastServerIndexDate = book.getLastServerIndexDate();
                String tag = ServiceLocator.logTag;
                book.setLastLocalIndexDate(book.getLastServerIndexDate());
                ServiceLocator.getBookRepository().updateBook(book);
                break;
        }
    }
}
