/*
 * Reports step 5, unpacking the thumbnails archive, to owner.service for the book, and starts no
 * further task. ThumbnailsDownloadTask starts it with the archive and owner.thumbnailsDir after a
 * successful rename, or cancels it when step 4 fails or is cancelled.
 */
package fr.pelnodex.pubreader.business;

import android.content.Context;

import fr.pelnodex.pubreader.business.BookDownloadService.DownloadStatus;
import fr.pelnodex.pubreader.business.task.UnzipTask;
import fr.pelnodex.pubreader.domain.model.Book;

import java.io.File;

final class ThumbnailsUnzipTask extends UnzipTask {

    final BookDownloadTask owner;
    final Book item;

    ThumbnailsUnzipTask(BookDownloadTask owner, Context context, Book item) {
        super(context);

        this.owner = owner;
        this.item = item;
    }

    @Override
    protected final void onPostExecute(File result) {
        super.onPostExecute(result);
        // Success is judged only by whether the output path exists (unzip returns null when it
        // fails). In both branches step 5 ends with progress 100.
        if (result != null && result.exists()) {
            owner.service.notifyDownloadProgress(item.getId(), 5, 100);
            owner.service.notifyDownloadStatus(item.getId(), 5, DownloadStatus.SUCCESS);
        } else {
            owner.service.notifyDownloadProgress(item.getId(), 5, 100);
            owner.service.notifyDownloadStatus(item.getId(), 5, DownloadStatus.FAILED);
        }
    }

    /**
     * Updates carry no amount (Void), so each one shows 50 percent. With 0 at start and 100 at the
     * end, step 5 moves in three fixed stages.
     */
    @Override
    protected final void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        owner.service.notifyDownloadProgress(item.getId(), 5, 50);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        owner.service.notifyDownloadProgress(item.getId(), 5, 0);
        owner.service.notifyDownloadStatus(item.getId(), 5, DownloadStatus.RUNNING);
    }
}
