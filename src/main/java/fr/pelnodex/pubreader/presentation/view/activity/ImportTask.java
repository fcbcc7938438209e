/*
 * Runs the book import for the import activity and mirrors its progress in the activity's progress
 * bar. The activity's importProgress field is the shared state: onProgressUpdate writes it and
 * finish reads it. On completion, finish either closes the activity at once with result 100 or, if
 * some files failed, shows a non-cancelable dialog listing them whose OK button closes it with the
 * same code.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.app.AlertDialog;
import android.content.Context;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.task.BookImportTask;

import java.util.Iterator;
import java.util.List;

final class ImportTask extends BookImportTask {
    final ImportActivity activity;

    ImportTask(ImportActivity importActivity, Context context) {
        super(context);
        this.activity = importActivity;
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Void result) {
        // The result is routed to finish so both end paths go through one place.
        finish(result);
    }

    @Override // fr.pelnodex.pubreader.business.task.BookImportTask, android.os.AsyncTask
    protected final void onProgressUpdate(BookImportTask.ImportProgress... importProgressArr) {
        super.onProgressUpdate(importProgressArr);
        // Only the first progress object is used, and storing it on the activity lets finish read
        // the latest counts.
        this.activity.importProgress = importProgressArr[0];
        this.activity.progressBar.setMax(this.activity.importProgress.getTotal());
        // Progress counts every handled file, failed or not; for example, total 5 with 1 failure
        // and 2 successes shows 3 of 5.
        this.activity.progressBar.setProgress(this.activity.importProgress.getFailureCount() + this.activity.importProgress.getSuccessCount());
    }

    @Override // fr.pelnodex.pubreader.business.task.BookImportTask, android.os.AsyncTask
    protected final void onPreExecute() {
        super.onPreExecute();
        // Determinate mode is needed for the setMax and setProgress calls in the updates to show
        // on the bar.
        this.activity.progressBar.setIndeterminate(false);
    }

    @Override // fr.pelnodex.pubreader.business.task.BookImportTask
    protected final void finish(Void result) {
        super.finish(result);
        // A null progress means no update ever arrived, which is treated like a run with no
        // failures.
        if (this.activity.importProgress == null || this.activity.importProgress.getFailureCount() <= 0) {
            this.activity.setResult(100);
            this.activity.finish();
            return;
        }
        List<String> failedNames = this.activity.importProgress.getFailedNames();
        // The header is a plural string chosen and formatted with the failure count; e.g. failures
        // of a.epub and b.epub give the header, then " - a.epub" and " - b.epub" on their own
        // lines.
        String str = this.activity.getResources().getQuantityString(R.plurals.install_error_file_list, this.activity.importProgress.getFailureCount(), Integer.valueOf(this.activity.importProgress.getFailureCount())) + "\n";
        Iterator<String> it = failedNames.iterator();
        while (true) {
            String prefix = str;
            if (!it.hasNext()) {
                break;
            } else {
                str = prefix + " - " + it.next() + "\n";
            }
        }
        // Only UNAVAILABLE_SPACE adds text, after a blank line; other error kinds add nothing, and
        // a repeated kind repeats its message.
        for (BookImportTask.ImportError importError : this.activity.importProgress.getErrors()) {
            switch (importError) {
                case UNAVAILABLE_SPACE:
                    str = (str + "\n") + this.activity.getString(R.string.import_not_available_space);
                    break;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(str);
        builder.setNeutralButton(R.string.ok, new ImportResultDialogListener(this));
        // Because the dialog is non-cancelable, only its OK button can close it and the activity.
        builder.setCancelable(false);
        builder.create().show();
    }
}
