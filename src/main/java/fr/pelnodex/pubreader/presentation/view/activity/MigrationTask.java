/*
 * Moves each given book to storage format version 1 in the background. For every book it unzips
 * the epub into the book's resources directory, builds a header file from the extracted content,
 * and only if that file exists records the new version in the book repository. A modal,
 * indeterminate progress dialog is shown in onPreExecute and dismissed in onPostExecute, both on
 * the UI thread, while doInBackground runs off it.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.task.HeaderEpubTask;
import fr.pelnodex.pubreader.business.task.UnzipTask;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;

final class MigrationTask
    extends AsyncTask<Book, Void, Boolean>
{
    /**
     * Not final because it is assigned in onPreExecute; AsyncTask runs that before doInBackground
     * and onPostExecute, so the dialog exists when onPostExecute dismisses it.
     */
    ProgressDialog progressDialog;
    final ShelfActivity activity;

    MigrationTask(ShelfActivity shelfActivity)
    {
        activity = shelfActivity;
    }

    @Override
    protected Boolean doInBackground(Book... params)
    {
        ShelfActivity shelfActivity = MigrationTask.this.activity;
        Book[] books = params;
        int nbOfBooks = books.length;

        for (int i = 0; i < nbOfBooks; i++)
        {
            Book b = books[i];
            File srcFile =
                StorageUtils.getBookEpubFile(
                    shelfActivity,
                    b.getIsbn());

            File destFile =
                StorageUtils.getResourcesDir(
                    shelfActivity,
                    b.getIsbn());

            // A null or missing result skips this book and leaves its format version unchanged;
            // the loop goes on with the next book.
            File epub =
                new UnzipTask(activity).unzip(srcFile,
                    destFile);
            if ((epub != null) && (epub.exists()))
            {
                // The header is generated from the extracted directory together with the source
                // epub.
                File headFile = new HeaderEpubTask(activity).generateHeader(
                    destFile,
                    srcFile);
                if (headFile.exists())
                {
                    // Set only after both steps succeed; for example, a book whose unzip returns
                    // null keeps its old version and is left out of the repository update.
                    b.setStorageFormatVersion(1);
                    ServiceLocator.getBookRepository().update(b);
                    // Reaches onProgressUpdate, which only calls super, so the dialog text does
                    // not change per book.
                    publishProgress(new Void[0]);
                }
            }
        }
        return null;
    }

    @SuppressWarnings("boxing")
    @Override
    protected void onPostExecute(Boolean success)
    {
        super.onPostExecute(success);
        // onPostExecute does not read the result value; it only closes the dialog.
        progressDialog.dismiss();
    }

    @Override
    protected void onProgressUpdate(Void... values)
    {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        progressDialog =
            ProgressDialog.show(activity,
                activity.getResources().getString(R.string.shelf_migration_dialog_title),
                activity.getResources().getString(R.string.shelf_migration_dialog_message),
                true);
    }
}
