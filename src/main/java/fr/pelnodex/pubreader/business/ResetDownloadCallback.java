/*
 * Handles the server-flag answer after a cancelled download. A true answer unpins the book,
 * reached through the progress listener and its BookDownloadCallback, and saves it. A false answer
 * or an error changes nothing.
 */
package fr.pelnodex.pubreader.business;

import fr.pelnodex.pubreader.data.net.api.ApiService;
import fr.pelnodex.pubreader.domain.model.LocalBook;

final class ResetDownloadCallback implements ApiService.ResultListener<Boolean> {
        final DownloadProgressListener parent;

        ResetDownloadCallback(DownloadProgressListener parent) {
            this.parent = parent;
        }

        @Override
        public final void onSuccess(Boolean success) {
            if (success.booleanValue()) {
                ((LocalBook)parent.parent.book).setPinned(false);
                ServiceLocator.getUserBookRepository().save((LocalBook) parent.parent.book);
            }
        }

        @Override
        public final void onError(int errorCode, String errorMessage) {
        }
    }
