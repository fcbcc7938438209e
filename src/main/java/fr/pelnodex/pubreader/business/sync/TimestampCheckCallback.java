/*
 * Decides from the server's book modification date whether a full sync is needed. The reply body
 * is parsed as a long and compared with the book's stored sync timestamp; a null, empty, "null" or
 * unparsable body counts as 0. On a difference, the first dialog is replaced by one that has only
 * a cancel button, and the annotation pass starts, chaining to FullSyncStep. Otherwise, or when
 * the request fails, the dialog is dismissed and the caller completes.
 */
package fr.pelnodex.pubreader.business.sync;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class TimestampCheckCallback implements Callback {
    final SyncLauncher launcher;
    final CompletionCallback callback;

    TimestampCheckCallback(SyncLauncher syncLauncher, CompletionCallback runnable) {
        this.launcher = syncLauncher;
        this.callback = runnable;
    }

    @Override
    public final void success(Object obj, Response response) {
        long timestamp;
        String body = (String) obj;
        // A body of "42" gives 42; "abc" fails parsing and gives 0, the same as an empty body.
        if (body != null && !body.isEmpty() && !body.equalsIgnoreCase("null")) {
            try {
                timestamp = Long.parseLong(body);
            } catch (Exception e) {
                e.printStackTrace();
                timestamp = 0;
            }
        } else {
            timestamp = 0;
        }
        // Server and local sync timestamps differ: run the full synchronization.
        if (timestamp != ServiceLocator.getUserBookRepository().getSyncTimestamp(this.launcher.bookId)) {
            this.launcher.progressDialog.dismiss();
            this.launcher.progressDialog = new ProgressDialog(this.launcher.context);
            this.launcher.progressDialog.setTitle(this.launcher.context.getString(R.string.synchronization_second_title));
            this.launcher.progressDialog.setMessage(this.launcher.context.getString(R.string.synchronization_second_message));
            this.launcher.progressDialog.setIndeterminate(true);
            this.launcher.progressDialog.setCancelable(false);
            this.launcher.progressDialog.setCanceledOnTouchOutside(false);
            // Back and outside touches are disabled, so this button, handled by SyncRetryListener,
            // is the only way to stop the full sync.
            this.launcher.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.launcher.context.getString(R.string.cancel), new SyncRetryListener(this));
            this.launcher.progressDialog.show();
            this.launcher.annotationSync.syncIfOnline(new FullSyncStep(this));
            return;
        }
        this.launcher.progressDialog.dismiss();
        this.callback.onComplete();
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        this.launcher.progressDialog.dismiss();
        Toast.makeText(this.launcher.context, this.launcher.context.getString(R.string.shelf_error_sync_no_network), Toast.LENGTH_LONG).show();
        this.callback.onComplete();
    }
}
