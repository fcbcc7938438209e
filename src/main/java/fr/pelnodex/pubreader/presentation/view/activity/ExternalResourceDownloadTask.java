/*
 * Copies one resource of the book into a cache file and then opens it. The copy runs on a
 * background thread, reading from the app's local server at its port and the given path. The
 * result is handled on the UI thread, as AsyncTask does: success opens a viewer, failure deletes
 * the file.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.ActivityNotFoundException;
import android.os.AsyncTask;

import fr.pelnodex.pubreader.reader.LocalServer;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Copies an external resource of the book from the local server into its cache file, then opens
 * the file in another application.
 */
final class ExternalResourceDownloadTask extends AsyncTask<Void, Void, Boolean> {

    final ReaderActivity activity;
    final String path;
    final File file;

    ExternalResourceDownloadTask(ReaderActivity activity, String path, File file) {
        this.activity = activity;
        this.path = path;
        this.file = file;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        try {
            // Any IOException from the URL, the connection or the copy becomes false; other
            // exceptions are not caught here.
            return StorageUtils.copy(new URL("http://127.0.0.1:" + LocalServer.PORT + "/" + path).openConnection().getInputStream(), file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected final void onPostExecute(Boolean downloaded) {
        // A partial file is removed, since an existing cache file is opened without a new download.
        if (!downloaded) {
            file.delete();
            return;
        }
        try {
            // This runs on the UI thread, where starting an activity and showing a dialog are
            // allowed.
            activity.startActivity(ReaderResourceActivity.createFileViewIntent(activity, file));
        } catch (ActivityNotFoundException e) {
            // No installed application handles the file, so the missing-reader dialog is shown for
            // it.
            activity.showMissingReaderDialog(file);
        } catch (IOException e) {
            // An IOException from building the intent is only printed, and the copied file stays
            // in place.
            e.printStackTrace();
        }
    }
}
