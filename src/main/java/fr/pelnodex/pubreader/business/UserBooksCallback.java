/*
 * Uses the user's book list from the server to update one local book. For each entry whose id
 * matches, it warns with a toast when a synced book has expired. It then copies the download
 * count, limit and expiration date onto the book. Finally it either saves the book or, when
 * downloads remain and a downloaded copy is not yet pinned, hands off to DownloadLimitCallback to
 * toggle the server flag and set the pin. Errors and empty lists leave the book untouched.
 */
package fr.pelnodex.pubreader.business;

import android.content.Context;
import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.data.entity.UserBookEntity;
import fr.pelnodex.pubreader.data.net.api.ApiService;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.LocalBook;
import fr.pelnodex.pubreader.storage.DateFormatter;

import java.util.Collection;
import java.util.Date;

final class UserBooksCallback implements ApiService.ResultListener<Collection<UserBookEntity>> {
        final ShelfManager service;
        final Book book;
        final Context context;

        UserBooksCallback(ShelfManager service, Book book, Context context) {
            this.service = service;
            this.book = book;
            this.context = context;
        }

        @Override
        public final void onSuccess(Collection<UserBookEntity> response) {

            // A null or empty list returns here without saving anything.
            if (response == null || response.size() <= 0) {
                return;
            }

            // Every matching entry is handled, so repeated ids would each update and save the
            // book.
            for (UserBookEntity userBook : response) {

                if (userBook.getBookId().equals(book.getId())) {

                    boolean expirationMessageDisplayed = false;
                    // Only a synced book whose expiration date has already passed gets this toast.
                    // The flag set here suppresses the later limit toast.
                    if (((LocalBook) book).isSynced() && userBook.getExpirationDate().before(new Date())) {
                        String formattedExpirationDate = DateFormatter.format(service.appContext.getString(R.string.date_simple_format), userBook.getExpirationDate());
                        Toast.makeText(context, service.appContext.getString(R.string.shelf_book_expired_since, formattedExpirationDate), Toast.LENGTH_LONG).show();
                        expirationMessageDisplayed = true;
                    }

                    ((LocalBook) book).setCurrentPage(userBook.getDownloadCount());
                    ((LocalBook) book).setTotalPages(userBook.getDownloadLimit());
                    ((LocalBook) book).setLastSyncDate(userBook.getExpirationDate());

                    // Example: a count of 2 with a limit of 3 leaves one download and takes this
                    // branch. A count of 3 with a limit of 3 goes to the else branch and saves the
                    // book with the limit toast.
                    if (userBook.getDownloadCount() < userBook.getDownloadLimit()) {

                        // Only a completed download that is not yet pinned needs the server flag;
                        // any other book is simply saved.
                        boolean hasVersionToDownload = book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL && !((LocalBook) book).isPinned();
                        if (hasVersionToDownload) {
                            // In this branch, saving is left to DownloadLimitCallback once the
                            // server answers.
                            ServiceLocator.getWebService().toggleFlag(book.getId(), new DownloadLimitCallback(this, expirationMessageDisplayed));
                        } else {
                            service.store.saveBook((LocalBook) book);
                        }

                    } else {
                        service.store.saveBook((LocalBook) book);
                        if (!expirationMessageDisplayed) {
                            Toast.makeText(context, R.string.shelf_download_limit_reached_message, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }

        @Override
        public final void onError(int errorCode, String errorMessage) {

        }
    }
