package fr.pelnodex.pubreader.business;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.LocalBook;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.util.Date;

final class DeleteBookTask extends AsyncTask<Void, Void, Void> {


    final Book book;
    ProgressDialog progressDialog;

    DeleteBookTask(ShelfManager parent, Book toDelete) {
        this.owner = parent;
        this.book = toDelete;
    }

    final ShelfManager owner;

    /**
     * Deletes the book's epub directory contents and resets its stored state to id -1, unknown
     * status, 0 and the epoch date. For a LocalBook it also clears the last open page data and
     * saves it.
     */
    @Override
    protected final Void doInBackground(Void[] params) {
        StorageUtils.deleteContentsRecursively(StorageUtils.getEpubDir(this.owner.appContext,this.book.getIsbn()));
        this.owner.getStore().updateDownloadState(this.book,-1, Book.DownloadStatus.DOWNLOAD_STATUS_UNKNOWN,0,new Date(0));
        if (book instanceof LocalBook){
            ((LocalBook) book).setLastOpenPageData("");
            ServiceLocator.getUserBookRepository().update((LocalBook) book);
        }
        return null;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it after
        // the deletion.
        progressDialog = new ProgressDialog(this.owner.appContext);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Suppression en cours...");
        progressDialog.setCancelable(false);
        progressDialog.show();

    }

    @Override
    protected final void onPostExecute(Void v) {
        super.onPostExecute(v);
        progressDialog.dismiss();
    }

}
