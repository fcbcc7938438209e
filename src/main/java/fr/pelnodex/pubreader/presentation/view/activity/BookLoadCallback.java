/*
 * Handles the end of book loading for the reader activity. On success it dismisses the loading
 * dialog, logs the loaded book id to analytics and starts a sync whose completion goes to
 * TutorialLaunchCallback, which keeps this callback as its parent to reach the activity. On error
 * it shows a short toast and closes the activity, so the dialog is not dismissed on that path.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.analytics.Analytics;
import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.ReaderManager;
import fr.pelnodex.pubreader.business.sync.SyncLauncher;
import fr.pelnodex.pubreader.reader.BookData;

/**
 * Handles the end of book loading.
 */
final class BookLoadCallback implements ReaderManager.LoadCallback {

    final ReaderActivity activity;
    final ProgressDialog loadingDialog;

    BookLoadCallback(ReaderActivity activity, ProgressDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public final void onLoaded(BookData pageLoaderData) {
        Log.d(ReaderActivity.TAG, "onBookLoaded(" + pageLoaderData.getContainer().getName() + ")");
        // Hide progress indicator
        loadingDialog.dismiss();

        Analytics.logBook(ServiceLocator.getReaderManager().getBook().getId());

        // synchro en fin de chargement
        SyncLauncher syncLauncher = new SyncLauncher(activity);
        // The loaded book data is handed on so the step that runs after the sync still has it.
        syncLauncher.startSync(new TutorialLaunchCallback(this, pageLoaderData));
    }

    @Override
    public final void onError(int what, String extra) {
        Log.d(ReaderActivity.TAG, "Error : " + extra);
        Toast.makeText(activity, R.string.reader_error_file_not_found, Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
