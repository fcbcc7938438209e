/*
 * Ties the outcome of the book's step 1 to headerTask. Success hands off to step 2, while failure
 * or cancellation cancels headerTask so step 2 never runs on missing resources. Status for steps 1
 * and 2 goes to owner.service under the book's id, with 0, 50 and 100 marking start, any update
 * and end.
 */
package fr.pelnodex.pubreader.business;

import android.content.Context;
import android.os.AsyncTask;

import fr.pelnodex.pubreader.business.BookDownloadService.DownloadStatus;
import fr.pelnodex.pubreader.business.task.UnzipTask;
import fr.pelnodex.pubreader.domain.model.Book;

import java.io.File;

/**
 * Step 1 unpacks the book. On success it starts headerTask with the resources directory and the
 * book file.
 */
final class EpubUnzipTask extends UnzipTask {

    final BookDownloadTask owner;
    final Book item;

    EpubUnzipTask(BookDownloadTask owner, Context context, Book item) {
        super(context);

        this.owner = owner;
        this.item = item;
    }

    /**
     * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so this path removes the
     * output through deleteOutput, which also cancels headerTask.
     */
    @Override
    protected final void onCancelled(File result) {
        deleteOutput(result);
    }

    @Override
    protected final void onPostExecute(File result) {
        super.onPostExecute(result);

        // headerTask is started only while it is still PENDING, because an AsyncTask can execute
        // only once. In every other case steps 1 and 2 are both reported failed.
        if (result != null && result.exists() && owner.headerTask.getStatus().equals(AsyncTask.Status.PENDING)) {
            owner.service.notifyDownloadProgress(item.getId(), 1, 100);
            owner.service.notifyDownloadStatus(item.getId(), 1, DownloadStatus.SUCCESS);
            owner.headerTask.executeOnExecutor(owner.executor, owner.resourcesDir, owner.bookFile);
            return;
        }
        owner.service.notifyDownloadProgress(item.getId(), 1, 100);
        owner.service.notifyDownloadStatus(item.getId(), 1, DownloadStatus.FAILED);
        // Step 2 is marked failed here as well, because headerTask is cancelled next and will not
        // run to report for itself.
        owner.service.notifyDownloadProgress(item.getId(), 2, 100);
        owner.service.notifyDownloadStatus(item.getId(), 2, DownloadStatus.FAILED);

        owner.headerTask.cancel(true);
    }

    @Override
    protected final void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        owner.service.notifyDownloadProgress(item.getId(), 1, 50);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        owner.service.notifyDownloadProgress(item.getId(), 1, 0);
        owner.service.notifyDownloadStatus(item.getId(), 1, DownloadStatus.RUNNING);

    }

    /**
     * Every removal of output first cancels headerTask, which keeps cleanup and cancellation of
     * step 2 together.
     */
    @Override
    protected final void deleteOutput(File file) {
        owner.headerTask.cancel(true);
        super.deleteOutput(file);
    }
}
