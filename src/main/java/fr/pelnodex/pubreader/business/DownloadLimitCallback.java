/*
 * Finishes the check that UserBooksCallback starts. The answer says whether a free download
 * remains, and that value becomes the book's pinned flag before the book is saved through the
 * parent's ShelfManager store. On error, the book is still saved, but a generic error toast is
 * shown.
 */
package fr.pelnodex.pubreader.business;

import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.data.net.api.ApiService;
import fr.pelnodex.pubreader.domain.model.LocalBook;

final class DownloadLimitCallback implements ApiService.ResultListener<Boolean> {
        final UserBooksCallback parent;
        /**
         * True when the parent already showed an expiration toast; in that case the limit toast is
         * skipped so only one message appears.
         */
        final boolean wasExpired;

        DownloadLimitCallback(UserBooksCallback parent, boolean wasExpired) {
            this.parent = parent;
            this.wasExpired = wasExpired;
        }

        @Override
        public final void onSuccess(Boolean hasFreeDownload) {
            // The limit toast needs both no free download and no earlier expiration toast.
            if (!hasFreeDownload && !wasExpired) {
                Toast.makeText(parent.context, R.string.shelf_download_limit_reached_message, Toast.LENGTH_LONG).show();
            }

            ((LocalBook)parent.book).setPinned(hasFreeDownload);
            parent.service.store.saveBook((LocalBook)parent.book);
        }

        @Override
        public final void onError(int errorCode, String errorMessage) {
            parent.service.store.saveBook((LocalBook)parent.book);
            Toast.makeText(parent.context, R.string.shelf_auth_error_unknown_error, Toast.LENGTH_LONG).show();
        }
    }
