/*
 * Reports step 2 of a book download, the header pass that EpubUnzipTask or ImportLocalTask starts
 * with the owner's resources directory and book file, to owner.service under the book's id. Each
 * callback sends a progress value, and the start and end also send a status. A missing result file
 * counts as failure, and for a partial download from a local EPUB URL the finish also marks steps
 * 3 to 5 done.
 */
package fr.pelnodex.pubreader.business;

import android.content.Context;

import fr.pelnodex.pubreader.business.BookDownloadService.DownloadStatus;
import fr.pelnodex.pubreader.business.task.HeaderEpubTask;
import fr.pelnodex.pubreader.domain.model.Book;

import java.io.File;

final class EpubHeaderTask extends HeaderEpubTask {

    final BookDownloadTask owner;
    final Book item;

    EpubHeaderTask(BookDownloadTask owner, Context context, Book item) {
        super(context);

        this.owner = owner;
        this.item = item;
    }

    @Override
    protected final void onPostExecute(File result) {
        super.onPostExecute(result);

        // A null result and a path that no longer exists both lead to FAILED. In either branch
        // progress ends at 100.
        if (result != null && result.exists()) {
            owner.service.notifyDownloadProgress(item.getId(), 2, 100);
            owner.service.notifyDownloadStatus(item.getId(), 2, DownloadStatus.SUCCESS);
        } else {
            owner.service.notifyDownloadProgress(item.getId(), 2, 100);
            owner.service.notifyDownloadStatus(item.getId(), 2, DownloadStatus.FAILED);
        }

        // For a download of the local package, which has no steps 3 to 5, those steps are reported
        // successful here (the other downloads report them themselves).
        if (!owner.fullDownload && item.getEpubLocalUrl() != null && !item.getEpubLocalUrl().isEmpty()) {
            owner.service.notifyDownloadProgress(item.getId(), 3, 100);
            owner.service.notifyDownloadStatus(item.getId(), 3, DownloadStatus.SUCCESS);
            owner.service.notifyDownloadProgress(item.getId(), 4, 100);
            owner.service.notifyDownloadStatus(item.getId(), 4, DownloadStatus.SUCCESS);
            owner.service.notifyDownloadProgress(item.getId(), 5, 100);
            owner.service.notifyDownloadStatus(item.getId(), 5, DownloadStatus.SUCCESS);
        }
    }

    /**
     * Progress carries no value (Void), so every update is shown as a fixed 50 percent between the
     * 0 at start and the 100 at the end.
     */
    @Override
    protected final void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        owner.service.notifyDownloadProgress(item.getId(), 2, 50);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        owner.service.notifyDownloadProgress(item.getId(), 2, 0);
        owner.service.notifyDownloadStatus(item.getId(), 2, DownloadStatus.RUNNING);
    }
}
