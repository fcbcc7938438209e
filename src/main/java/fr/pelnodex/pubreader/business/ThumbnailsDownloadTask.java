/*
 * Drives step 4 and chains step 5. onPreExecute fixes the archive path and target directory for
 * the book's ISBN, progress updates forward the percent, and onPostExecute moves the downloaded
 * file into place. Each enqueued download id is added under owner.bookId in
 * BookDownloadService.downloadIds. Whenever this task fails or is cancelled, thumbnailsUnzipTask
 * is cancelled, so step 5 does not run without an archive.
 */
package fr.pelnodex.pubreader.business;

import android.content.Context;

import fr.pelnodex.pubreader.business.BookDownloadService.DownloadStatus;
import fr.pelnodex.pubreader.business.task.DownloadTask;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;

/**
 * Step 4 downloads the thumbnails archive. On success it runs thumbnailsUnzipTask to unpack it
 * as step 5.
 */
final class ThumbnailsDownloadTask extends DownloadTask {

    final BookDownloadTask owner;
    final Book item;

    ThumbnailsDownloadTask(BookDownloadTask owner, Context context, Book item) {
        super(context);

        this.owner = owner;
        this.item = item;
    }

    @Override
    protected final void onEnqueued(long downloadId) {
        BookDownloadService.downloadIds.get(owner.bookId).add(downloadId);
    }

    /**
     * Cancellation goes through cancelDownload, so the unzip task is cancelled before the base
     * cleanup runs.
     */
    @Override
    protected final void onCancelled(File result) {
        cancelDownload(result);
    }

    @Override
    protected final void onPostExecute(File result) {
        super.onPostExecute(result);

        // A cancelled task reports nothing. thumbnailsUnzipTask is cancelled through
        // cancelDownload instead.
        if (isCancelled())
            return;

        // The archive's directory is created before the rename, since renameTo cannot move a file
        // into a missing directory.
        owner.thumbnailsZipFile.getParentFile().mkdirs();

        if (result != null && result.exists() && result.renameTo(owner.thumbnailsZipFile)) {
            owner.service.notifyDownloadProgress(item.getId(), 4, 100);
            owner.service.notifyDownloadStatus(item.getId(), 4, DownloadStatus.SUCCESS);

            // Unlike the executeOnExecutor calls used for the other steps, execute runs
            // thumbnailsUnzipTask on AsyncTask's default executor rather than owner.executor.
            owner.thumbnailsUnzipTask.execute(owner.thumbnailsZipFile, owner.thumbnailsDir);

        } else {
            owner.service.notifyDownloadProgress(item.getId(), 4, 100);
            owner.service.notifyDownloadStatus(item.getId(), 4, DownloadStatus.FAILED);
            // Step 5 is failed here as well, because its unzip task is cancelled next and will not
            // report for itself.
            owner.service.notifyDownloadProgress(item.getId(), 5, 100);
            owner.service.notifyDownloadStatus(item.getId(), 5, DownloadStatus.FAILED);
            owner.thumbnailsUnzipTask.cancel(true);
        }
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        owner.service.notifyDownloadProgress(item.getId(), 4, values[0]);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        owner.service.notifyDownloadProgress(item.getId(), 4, 0);
        owner.service.notifyDownloadStatus(item.getId(), 4, DownloadStatus.RUNNING);
        // owner.thumbnailsZipFile holds the thumbnails archive and owner.thumbnailsDir the
        // thumbnails directory. They must be set before onPostExecute reads them.
        owner.thumbnailsZipFile = StorageUtils.getThumbnailsZipFile(owner.context, item.getIsbn());
        owner.thumbnailsDir = StorageUtils.getThumbnailsDir(owner.context, item.getIsbn());
    }

    @Override
    protected final void cancelDownload(File file) {
        owner.thumbnailsUnzipTask.cancel(true);
        super.cancelDownload(file);
    }
}
