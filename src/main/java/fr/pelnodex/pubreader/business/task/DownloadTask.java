package fr.pelnodex.pubreader.business.task;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.storage.DownloadUtils;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;

/**
 * Download task.
 * Downloads the given source through the system download manager
 * and returns the downloaded file, or <code>null</code> on failure.
 */
public class DownloadTask extends AsyncTask<Uri, Integer, File> {
    private static final String TAG = "b";
    private final Context context;

    /**
     * Stays 0 until enqueue returns.
     */
    private long downloadId;

    private DownloadManager downloadManager;
    private boolean failed = false;
    private boolean useAuthorization = false;

    public DownloadTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        // Fetched here, on the UI thread, before doInBackground runs.
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    protected File doInBackground(Uri... uris) {
        return downloadFile(uris);
    }

    private File downloadFile(Uri... uris) {
        // Only the first URI is used. An empty array throws ArrayIndexOutOfBoundsException.
        Uri src = uris[0];
        Uri dst;
        if (src == null) {
            return null;
        }

        // Define the destination file name
        File file = StorageUtils.newDownloadFile(context);
        // Remove if exists so that down progress is properly set
        if (file.exists()) {
            file.delete();
        } else {
            file.getParentFile().mkdirs();
        }
        dst = Uri.fromFile(file);
        DownloadManager.Request request = DownloadUtils.createRequest(src, dst, false, false);
        if (useAuthorization) {
            // Added only if enableAuthorization was called before execute.
            request.addRequestHeader("Authorization", ServiceLocator.getWebService().getAuthorization());
        }

        downloadId = downloadManager.enqueue(request);
        onEnqueued(downloadId);

        // Loop and wait for the export to be done on device
        int progress;
        boolean loop = true;
        boolean exported = false;
        // Polls every 2 s until success, failure or cancellation. Paused and pending states loop
        // with no timeout.
        while (loop && !isCancelled()) {
            progress = Math.round(DownloadUtils.getProgress(downloadManager, downloadId));
            int status = DownloadUtils.getStatus(downloadManager, downloadId);
            int reason = DownloadUtils.getReason(downloadManager, downloadId);

            switch (status) {
            case DownloadManager.STATUS_PAUSED:
                // Wait 2 seconds
                break;
            case DownloadManager.STATUS_PENDING:
                // Wait 2 seconds
                break;
            case DownloadManager.STATUS_RUNNING:
                publishProgress(progress);
                break;
            case DownloadManager.STATUS_FAILED:
                // Failed
                loop = false;
                exported = false;
                // Not enough storage space
                if (reason == 1006) {
                    failed = true;
                }
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                loop = false;
                exported = true;
                break;
            default:
                break;
            }
            // Always wait a bit before loop again
            try {
                // The sleep also follows a final status, so a result can come up to 2 s late.
                // cancel(true) interrupts the sleep, and isCancelled then ends the loop.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (exported) {
            return file;
        } else {
            return null;
        }
    }

    /**
     * Called on the background thread once the download manager holds the request.
     */
    protected void onEnqueued(long downloadId) {
    }

    @Override
    protected void onCancelled(File file) {
        // After a cancel the result is normally null, so usually only the download manager entry
        // is removed.
        cancelDownload(file);
    }

    protected void cancelDownload(File file) {
        if (downloadManager != null) {
            downloadManager.remove(downloadId);
        }
        if (file != null) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Return <code>true</code> if the last download task failed for lack of
     * storage space. It is reset at each call of
     * {@link DownloadTask#resetFailed(boolean)}.
     *
     * @return <code>true</code> if the last download task failed for lack of
     *         storage space
     */
    public final boolean isFailed() {
        return failed;
    }

    /**
     * Reset the failed status of the last download task.
     *
     * @param failed
     *            not used; the status is always reset to <code>false</code>
     */
    public final void resetFailed(boolean failed) {
        this.failed = false;
    }

    public final void enableAuthorization (boolean enable) {
        useAuthorization = true;
    }
} // DownloadTask
