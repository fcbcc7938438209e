package fr.pelnodex.pubreader.business;

import android.content.Context;

import fr.pelnodex.pubreader.business.BookDownloadService.DownloadStatus;
import fr.pelnodex.pubreader.business.task.DownloadTask;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;

/**
 * Step 0 of a book download. It fetches the main book file and then starts one of the owner's
 * follow-up tasks. The second argument to notifyDownloadProgress and notifyDownloadStatus is the
 * step number (0 to 5).
 */
final class BookFileDownloadTask extends DownloadTask {

    final BookDownloadTask owner;
    final Book item;

    BookFileDownloadTask(BookDownloadTask owner, Context context, Book item) {
        super(context);

        this.owner = owner;
        this.item = item;
    }

    @Override
    protected final void onEnqueued(long downloadId) {
        BookDownloadService.downloadIds.get(owner.bookId).add(downloadId);
    }

    @Override
    protected final void onCancelled(File result) {
        cancelDownload(result);
    }

    @Override
    protected final void onPostExecute(File result) {
        super.onPostExecute(result);

        // Success means the file exists and renameTo moves it onto owner.bookFile. A null result,
        // a missing file or a failed rename all fall through to the failure path.
        if (result != null && result.exists()) {
            if (result.renameTo(owner.bookFile)) {
                owner.service.notifyDownloadProgress(item.getId(), 0, 100);
                owner.service.notifyDownloadStatus(item.getId(), 0, DownloadStatus.SUCCESS);

                // This uses the same condition as onPreExecute and cancelDownload. A partial
                // download with a local EPUB URL continues with importTask. Otherwise
                // epubUnzipTask gets the book file and the resources directory.
                if (!owner.fullDownload && item.getEpubLocalUrl() != null && !item.getEpubLocalUrl().isEmpty()) {
                    owner.importTask.executeOnExecutor(owner.executor, owner.bookFile);
                } else {
                    owner.epubUnzipTask.executeOnExecutor(owner.executor, owner.bookFile, owner.resourcesDir);
                }
                return;
            }
        }
        owner.service.notifyDownloadProgress(item.getId(), 0, 100);
        owner.service.notifyDownloadStatus(item.getId(), 0, DownloadStatus.FAILED);

        // If epubDownloadTask has failed, its flag is cleared and an index download start is
        // reported instead of a general failure.
        if (owner.epubDownloadTask.isFailed()) {
            owner.epubDownloadTask.resetFailed(false);
            owner.service.notifyIndexDownloadStarted(item.getId());
        } else {
            owner.service.notifyDownloadFailure(item.getId());
        }

        // The follow-up task is cancelled so that it never runs after a failed step 0.
        if (!owner.fullDownload && item.getEpubLocalUrl() != null && !item.getEpubLocalUrl().isEmpty()) {
            owner.importTask.cancel(true);
        } else {
            owner.epubUnzipTask.cancel(true);
        }
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        owner.service.notifyDownloadProgress(item.getId(), 0, values[0]);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        owner.service.notifyDownloadStarted(owner.bookId, DownloadStatus.RUNNING);
        owner.service.notifyDownloadStatus(item.getId(), 0, DownloadStatus.RUNNING);

        // The destination type decides which follow-up task runs later, so this condition must
        // match the one in onPostExecute.
        if (!owner.fullDownload && item.getEpubLocalUrl() != null && !item.getEpubLocalUrl().isEmpty()) {
            owner.bookFile = StorageUtils.getBookJdpFile(owner.context, item.getIsbn());
        } else {
            owner.bookFile = StorageUtils.getBookEpubFile(owner.context, item.getIsbn());
        }
        // mkdirs also returns false when the folder already exists, so the download carries on
        // either way.
        owner.bookFile.getParentFile().mkdirs();

        owner.resourcesDir = StorageUtils.getResourcesDir(owner.context, item.getIsbn());
    }

    @Override
    protected final void cancelDownload(File file) {
        if (!owner.fullDownload && item.getEpubLocalUrl() != null && !item.getEpubLocalUrl().isEmpty()) {
            owner.importTask.cancel(true);
        } else {
            owner.epubUnzipTask.cancel(true);
        }

        super.cancelDownload(file);
    }
}
