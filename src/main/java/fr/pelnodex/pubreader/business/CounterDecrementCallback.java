/*
 * Passes the result of a decrement request on to a wrapped listener. When the decrement succeeded,
 * it first unpins the local book and saves it through the user book repository. Errors go straight
 * through unchanged.
 */
package fr.pelnodex.pubreader.business;

import fr.pelnodex.pubreader.data.net.api.ApiService;
import fr.pelnodex.pubreader.domain.model.UserAccount;
import fr.pelnodex.pubreader.domain.model.LocalBook;

final class CounterDecrementCallback implements ApiService.ResultListener<Boolean> {
        final ShelfManager manager;
        final UserAccount account;
        final LocalBook book;
        final ApiService.ResultListener resultListener;

        CounterDecrementCallback(ShelfManager manager, UserAccount account, LocalBook book, ApiService.ResultListener resultListener) {
            this.manager = manager;
            this.account = account;
            this.book = book;
            this.resultListener = resultListener;
        }

        @Override
        public final void onSuccess(Boolean decrementSuccess) {

            // The book is unpinned and saved before the wrapped listener runs, so that listener
            // sees the stored state.
            if (decrementSuccess) {
                book.setPinned(false);
                ServiceLocator.getUserBookRepository().save(book);
            }

            resultListener.onSuccess(decrementSuccess);
        }

        @Override
        public final void onError(int errorCode, String errorMessage) {
            resultListener.onError(errorCode, errorMessage);
        }
    }
