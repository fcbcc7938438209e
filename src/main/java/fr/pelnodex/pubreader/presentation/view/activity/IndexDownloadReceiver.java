/*
 * Listens for search index download broadcasts for the reader and acts only on a successful
 * download. When the finished index belongs to the book currently open, it opens that book's index
 * file in the reader's search index and then rebuilds the activity's options menu. Pending,
 * started, progress, failure, cancel and unrecognised actions are all ignored.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.storage.StorageUtils;

final class IndexDownloadReceiver extends BroadcastReceiver {
    final ReaderActivity activity;

    IndexDownloadReceiver(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "com.samirediteur.isamir.action.BROADCAST_INDEX_DOWNLOAD_PENDING":
            case "com.samirediteur.isamir.action.BROADCAST_INDEX_DOWNLOAD_STARTED":
            case "com.samirediteur.isamir.action.BROADCAST_INDEX_DOWNLOAD_PROGRESS":
            case "com.samirediteur.isamir.action.BROADCAST_INDEX_DOWNLOAD_FAILURE":
            case "com.samirediteur.isamir.action.BROADCAST_INDEX_DOWNLOAD_CANCELED":
            default:
                return;
            // TextUtils.equals in this branch also counts two null book ids as a match.
            case "com.samirediteur.isamir.action.BROADCAST_INDEX_DOWNLOAD_SUCCESS":
                // Open the downloaded index only if it belongs to the book being read
                if (TextUtils.equals(intent.getStringExtra("com.samirediteur.isamir.extra.BOOK_ID"), ServiceLocator.getReaderManager().getBook().getId())) {
                    // The index is opened from the search index file of the current identifier.
                    ServiceLocator.getReaderManager().getSearchIndex().open(StorageUtils.getSearchIndexFile(this.activity, ServiceLocator.getReaderManager().getBook().getIsbn()).getPath());
                    // Invalidating makes the activity recreate its options menu now that the index
                    // has been opened.
                    this.activity.supportInvalidateOptionsMenu();
                    return;
                }
                return;
        }
    }
}
