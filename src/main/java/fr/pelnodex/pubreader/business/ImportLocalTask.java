package fr.pelnodex.pubreader.business;

import android.content.Context;

import fr.pelnodex.pubreader.business.BookDownloadService.DownloadStatus;
import fr.pelnodex.pubreader.business.task.BookImportTask;
import fr.pelnodex.pubreader.domain.model.Book;

import java.io.File;

/**
 * This is the local-import variant of step 1. Like EpubUnzipTask, it starts headerTask on success.
 */
final class ImportLocalTask extends BookImportTask {

    final BookDownloadTask owner;
    final Book item;

    ImportLocalTask(BookDownloadTask owner, Context context, Book item) {
        super(context);

        this.owner = owner;
        this.item = item;
    }

    @Override
    protected final void onCancelled(Void result) {
        // headerTask is cancelled so it never runs after a cancelled import.
        owner.headerTask.cancel(true);
        super.onCancelled(result);
    }

    @Override
    protected final void onPostExecute(Void result) {
        // The outcome is decided in finish.
        finish(result);
    }

    @Override
    protected final void onProgressUpdate(ImportProgress... values) {
        super.onProgressUpdate(values);
        // The latest ImportProgress is kept on the owner for finish to read. If no progress was
        // ever published, resultHolder keeps its earlier value.
        owner.resultHolder = values[0];
        // Example: 3 succeeded and 1 failed out of 5 formats as "4/5 (3 succeded / 1 failed)".
        owner.service.notifyDownloadProgress(item.getId(), 1, 50);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        owner.service.notifyDownloadProgress(item.getId(), 1, 0);
        owner.service.notifyDownloadStatus(item.getId(), 1, DownloadStatus.RUNNING);
    }

    @Override
    protected final void finish(Void result) {
        super.finish(result);

        // A single failed entry fails the import. Step 2 is reported failed and headerTask is
        // cancelled. If resultHolder is null, the import counts as successful.
        if (owner.resultHolder != null && owner.resultHolder.getFailureCount() > 0) {

            owner.service.notifyDownloadProgress(item.getId(), 2, 100);
            owner.service.notifyDownloadStatus(item.getId(), 2, DownloadStatus.FAILED);

            owner.headerTask.cancel(true);
            return;
        }
        owner.service.notifyDownloadProgress(item.getId(), 1, 100);
        owner.service.notifyDownloadStatus(item.getId(), 1, DownloadStatus.SUCCESS);
        // The same arguments are passed as in EpubUnzipTask, so headerTask behaves the same for
        // both sources.
        owner.headerTask.executeOnExecutor(owner.executor, owner.resourcesDir, owner.bookFile);
    }
}
