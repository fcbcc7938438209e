/*
 * Reports step 3 to owner.service over the task's lifecycle. onPreExecute marks it running at 0,
 * each update forwards the percent from values[0], and onPostExecute judges success by moving the
 * file. onEnqueued files each download id under owner.bookId in BookDownloadService.downloadIds,
 * which must already hold a collection for that id.
 */
package fr.pelnodex.pubreader.business;

import android.content.Context;

import fr.pelnodex.pubreader.business.BookDownloadService.DownloadStatus;
import fr.pelnodex.pubreader.business.task.DownloadTask;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;

/**
 * Step 3 downloads the search index file into owner.searchIndexFile and starts no further task.
 */
final class IndexDownloadTask extends DownloadTask {

    final BookDownloadTask owner;
    final Book item;

    IndexDownloadTask(BookDownloadTask owner, Context context, Book item) {
        super(context);

        this.owner = owner;
        this.item = item;
    }

    @Override
    protected final void onEnqueued(long downloadId) {
        BookDownloadService.downloadIds.get(owner.bookId).add(downloadId);
    }

    @Override
    protected final void onPostExecute(File result) {
        super.onPostExecute(result);

        // The parent directory is created before the rename, since File.renameTo cannot move a
        // file into a missing directory.
        owner.searchIndexFile.getParentFile().mkdirs();

        // Success needs a result, an existing file and a successful rename. Because of
        // short-circuiting, renameTo is tried only on a file that exists.
        if (result != null && result.exists() && result.renameTo(owner.searchIndexFile)) {
            owner.service.notifyDownloadProgress(item.getId(), 3, 100);
            owner.service.notifyDownloadStatus(item.getId(), 3, DownloadStatus.SUCCESS);
        } else {
            owner.service.notifyDownloadProgress(item.getId(), 3, 100);
            owner.service.notifyDownloadStatus(item.getId(), 3, DownloadStatus.FAILED);
        }
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        owner.service.notifyDownloadProgress(item.getId(), 3, values[0]);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();

        owner.service.notifyDownloadProgress(item.getId(), 3, 0);
        owner.service.notifyDownloadStatus(item.getId(), 3, DownloadStatus.RUNNING);
        // searchIndexFile is set here, before the background work, so onPostExecute can rely on it.
        owner.searchIndexFile = StorageUtils.getSearchIndexFile(owner.context, item.getIsbn());
    }
}
