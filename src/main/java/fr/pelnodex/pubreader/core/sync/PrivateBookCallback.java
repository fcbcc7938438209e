/*
 * Handles the reply to a status-map request that SyncHelper sends for books pinned locally that
 * have neither an epub file nor an active download. On success it walks the requested ids. For
 * each id present in the returned map, it loads the local book for the account, unpins it when the
 * value is true, and saves it. Either outcome counts down the latch SyncHelper waits on.
 */
package fr.pelnodex.pubreader.core.sync;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.data.net.api.ApiService;
import fr.pelnodex.pubreader.domain.model.LocalBook;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

final class PrivateBookCallback implements ApiService.ResultListener {
    final SyncHelper syncHelper;
    final List books;
    final String accountName;
    final CountDownLatch latch;

    //~--- constructors -------------------------------------------------------

    PrivateBookCallback(SyncHelper syncHelper, List books, String accountName, CountDownLatch latch) {
        this.syncHelper = syncHelper;
        this.books = books;
        this.accountName = accountName;
        this.latch = latch;
    }

    //~--- methods ------------------------------------------------------------

    @Override
    public final void onSuccess(Object result) {
        // The result must be a HashMap from book id to Boolean; another type throws here before
        // the latch is counted down, leaving SyncHelper to its five-second timeout.
        HashMap statuses = (HashMap) result;

        Iterator bookIdIterator = this.books.iterator();

        while (bookIdIterator.hasNext()) {
            String bookId = (String) bookIdIterator.next();

            // Ids missing from the reply are skipped, and their local books stay unchanged.
            if (statuses.containsKey(bookId)) {
                LocalBook book = ServiceLocator.getUserBookRepository().getLocalBook(bookId, this.accountName);
                boolean isPublic = ((Boolean) statuses.get(bookId)).booleanValue();

                if (isPublic) {
                    book.setPinned(false);
                }

                // Every book found in the map is saved, whether or not its pin state changed.
                ServiceLocator.getUserBookRepository().saveLocalBook(book);
            }
        }

        this.latch.countDown();
    }

    @Override
    public final void onError(int errorCode, String message) {
        // On an error the pin states are left alone; only the latch is released, so the sync can
        // continue.
        this.latch.countDown();
    }
}
