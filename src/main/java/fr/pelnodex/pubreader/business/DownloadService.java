/*
 * Downloads a book's epub, search index or thumbnails archive through the platform
 * DownloadManager. The work is driven by intents that the IntentService worker thread handles one
 * at a time. A start action enqueues a request, records the download id in a static map keyed by
 * book id and broadcasts STARTED. It then blocks that thread, polling once a second and
 * broadcasting PROGRESS, until the download succeeds or fails, and ends with a SUCCESS or FAILURE
 * broadcast. A cancel action removes the recorded download from DownloadManager. The epub goes
 * straight to its destination, while the index and thumbnails go through a temp file that is moved
 * into place, and the thumbnails are then unzipped.
 */
package fr.pelnodex.pubreader.business;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;
import java.util.HashMap;

public class DownloadService extends IntentService {

    /**
     * Packs the book id, the index URL and the destination as strings under the extras that
     * onHandleIntent reads back for the index start action, then delivers the intent through
     * startService.
     */
    public static void startIndexDownload(Context context, String bookId, Uri indexUrl, Uri indexDestination) {
        Intent intent = new Intent(context,DownloadService.class);
        intent.setAction("com.samirediteur.isamir.action.ACTION_INDEX_DOWNLOAD_START");
        intent.putExtra("com.samirediteur.isamir.extra.BOOK_ID",bookId);
        intent.putExtra("com.samirediteur.isamir.extra.INDEX_URL",indexUrl.toString());
        intent.putExtra("com.samirediteur.isamir.extra.INDEX_DESTINATION",indexDestination.toString());
        context.startService(intent);
    }

    /**
     * The name given to IntentService labels its worker thread.
     */
    public DownloadService() {
        super("DownloadService");
    }

    private static final String TAG = "DownloadService";

    /**
     * One map per download kind, from book id to DownloadManager id. They are static, so an id
     * stored by a start handler is still there when a later intent asks to cancel it. A second
     * start for the same book overwrites the earlier id.
     */
    private static HashMap<String,Long> bookDownloadIds = new HashMap<>();
    private static HashMap<String,Long> indexDownloadIds = new HashMap<>();
    private static HashMap<String,Long> thumbnailsDownloadIds = new HashMap<>();

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG,"onHandleIntent("+intent+")");
        if (intent != null) {
            final String action = intent.getAction();
            // All three URL extras are read whatever the action, each defaulting to an empty
            // string, and each handler uses only its own.
            Bundle bundle = intent.getExtras();
            String bookId = bundle.getString("com.samirediteur.isamir.extra.BOOK_ID","");
            Uri epubUrl = Uri.parse(bundle.getString("com.samirediteur.isamir.extra.EPUB_URL",""));
            Uri indexUrl = Uri.parse(bundle.getString("com.samirediteur.isamir.extra.INDEX_URL",""));
            Uri thumbnailsUrl = Uri.parse(bundle.getString("com.samirediteur.isamir.extra.THUMBNAILS_URL",""));
            // Intents are handled one at a time, so a cancel action is processed only after any
            // start handler queued ahead of it has returned. Actions not listed here do nothing.
            switch(action) {
                case "com.samirediteur.isamir.action.ACTION_EPUB_DOWNLOAD_START":
                    // The destination is read straight from the intent, with no default.
                    Uri epubDest = Uri.parse(intent.getStringExtra("com.samirediteur.isamir.extra.EPUB_DESTINATION"));
                    handleEpubDownload(bookId,epubUrl,epubDest);
                    break;
                case "com.samirediteur.isamir.action.ACTION_EPUB_DOWNLOAD_CANCEL":
                    // DownloadManager.remove stops the download and deletes what it wrote. A
                    // cancel for a book with no recorded id does nothing.
                    DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    if (bookDownloadIds.containsKey(bookId)) {
                        dm.remove(bookDownloadIds.get(bookId));
                    }
                    break;
                case "com.samirediteur.isamir.action.ACTION_INDEX_DOWNLOAD_START":
                    Uri indexDest = Uri.parse(intent.getStringExtra("com.samirediteur.isamir.extra.INDEX_DESTINATION"));
                    handleIndexDownload(bookId,indexUrl,indexDest);
                    break;
                case "com.samirediteur.isamir.action.ACTION_INDEX_DOWNLOAD_CANCEL":
                    DownloadManager dm2 = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    if (indexDownloadIds.containsKey(bookId)) {
                        dm2.remove(indexDownloadIds.get(bookId));
                    }
                    break;
                case "com.samirediteur.isamir.action.ACTION_THUMBNAILS_DOWNLOAD_START":
                    Uri thumbnailsDest = Uri.parse(intent.getStringExtra("com.samirediteur.isamir.extra.THUMBNAILS_DESTINATION"));
                    handleThumbnailsDownload(bookId,thumbnailsUrl,thumbnailsDest);
                    break;
                case "com.samirediteur.isamir.action.ACTION_THUMBNAILS_DOWNLOAD_CANCEL":
                    DownloadManager dm3 = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    if (thumbnailsDownloadIds.containsKey(bookId)) {
                        dm3.remove(thumbnailsDownloadIds.get(bookId));
                    }
                    break;
            }
        }
    }



    /**
     * Unlike the index and thumbnails handlers, this request writes straight into
     * epubLocalDestPath instead of a temp file that is moved later.
     */
    private void handleEpubDownload(String bookId, Uri epubUrl, Uri epubLocalDestPath) {
        Log.v(TAG,"handleActionDownloadEpub("+bookId+", "+epubUrl+")");

        final boolean[] finished = {false};

        // indexFile and indexDest both hold epubUrl; they feed the log line and the request
        // source.
        Uri indexFile = epubUrl;
        Uri indexDest = epubUrl;

        Log.v(TAG, "download(" + indexFile + ", " + indexDest + ")");

        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(indexFile);
        // The download may use mobile or Wi-Fi but not roaming, and it is hidden from the
        // downloads UI and from notifications.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setVisibleInDownloadsUi(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setDestinationUri(epubLocalDestPath);

        File indexLocalFile = new File(epubLocalDestPath.getPath());

        // An existing destination file is deleted. If there is none, its parent directories are
        // created instead, since an existing file implies its parent already exists.
        if (indexLocalFile.exists()) {
            indexLocalFile.delete();
        } else {
            indexLocalFile.getParentFile().mkdirs();
        }

        long downloadId = dm.enqueue(request);
        // The id is stored before the STARTED broadcast, so a cancel handled from here on can find
        // it.
        bookDownloadIds.put(bookId,downloadId);
        Intent downloadStartedIntent = new Intent("com.samirediteur.isamir.action.BROADCAST_EPUB_DOWNLOAD_STARTED");
        downloadStartedIntent.putExtra("com.samirediteur.isamir.extra.BOOK_ID", bookId);
        downloadStartedIntent.putExtra("com.samirediteur.isamir.extra.EPUB_URL", epubUrl.toString());
        this.sendBroadcast(downloadStartedIntent);
        // Each pass queries progress and status separately, so the two values may come from
        // slightly different moments of the download.
        while(!finished[0]) {
            float progress = getDownloadProgress(downloadId);
            int status = getDownloadStatus(downloadId);
            getDownloadReason(downloadId);
            switch(status) {
                // A paused download sends no broadcast and keeps the loop going.
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    // Progress is a float percentage rounded to the nearest int. For example,
                    // 2,500 of 10,000 bytes gives 25.0, which is sent as 25.
                    int current = Math.round(progress);
                    Intent downloadProgressIntent = new Intent("com.samirediteur.isamir.action.BROADCAST_EPUB_DOWNLOAD_PROGRESS");
                    downloadProgressIntent.putExtra("com.samirediteur.isamir.extra.BOOK_ID",bookId);
                    downloadProgressIntent.putExtra("com.samirediteur.isamir.extra.EPUB_URL",epubUrl.toString());
                    downloadProgressIntent.putExtra("com.samirediteur.isamir.extra.PROGRESS",current);
                    this.sendBroadcast(downloadProgressIntent);
                    break;
                case DownloadManager.STATUS_FAILED:
                    // Both failure and success end the loop and drop the id, so a later cancel for
                    // this book finds nothing to remove.
                    finished[0] = true;
                    bookDownloadIds.remove(bookId);
                    Intent downloadFailedIntent = new Intent("com.samirediteur.isamir.action.BROADCAST_EPUB_DOWNLOAD_FAILURE");
                    downloadFailedIntent.putExtra("com.samirediteur.isamir.extra.BOOK_ID",bookId);
                    this.sendBroadcast(downloadFailedIntent);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    finished[0] = true;
                    bookDownloadIds.remove(bookId);
                    Intent downloadSuccessIntent = new Intent("com.samirediteur.isamir.action.BROADCAST_EPUB_DOWNLOAD_SUCCESS");
                    downloadSuccessIntent.putExtra("com.samirediteur.isamir.extra.BOOK_ID",bookId);
                    downloadSuccessIntent.putExtra("com.samirediteur.isamir.extra.EPUB_URL",epubUrl.toString());
                    this.sendBroadcast(downloadSuccessIntent);
                    break;
                // Any other status, including the -1 that getDownloadStatus returns when no row
                // matches, leaves finished false and polling continues.
                default:
                    break;
            }
            try {
                // One-second poll interval. An interrupt is printed and polling resumes.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads to a temp file from StorageUtils and moves it onto indexLocalDestPath only on
     * success. The destination path therefore only ever receives a completed download.
     */
    private void handleIndexDownload(String bookId, Uri indexUrl, Uri indexLocalDestPath) {
        Log.v(TAG,"handleActionDownloadIndex("+bookId+", "+indexUrl+", "+indexLocalDestPath+")");

        final boolean[] finished = {false};

        try {
            Thread.sleep(0);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // The temp file is both the DownloadManager destination and the source of the rename on
        // success.
        File indexFileTemp = StorageUtils.newDownloadFile(this);
        Uri indexFile = indexUrl;
        Uri indexDest = indexLocalDestPath;

        Log.v(TAG, "download(" + indexFile + ", " + indexDest + ")");

        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(indexFile);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setVisibleInDownloadsUi(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setDestinationUri(Uri.fromFile(indexFileTemp));

        File indexLocalFile = new File(indexDest.getPath());

        // Deleting an existing destination leaves the rename target free. Otherwise the parent
        // directories are created so the rename has a directory to land in.
        if (indexLocalFile.exists()) {
            indexLocalFile.delete();
        } else {
            indexLocalFile.getParentFile().mkdirs();
        }

        long downloadId = dm.enqueue(request);
        indexDownloadIds.put(bookId,downloadId);
        Intent downloadStartedIntent = new Intent("com.samirediteur.isamir.action.BROADCAST_INDEX_DOWNLOAD_STARTED");
        downloadStartedIntent.putExtra("com.samirediteur.isamir.extra.BOOK_ID", bookId);
        downloadStartedIntent.putExtra("com.samirediteur.isamir.extra.INDEX_URL", indexUrl.toString());
        this.sendBroadcast(downloadStartedIntent);
        while(!finished[0]) {
            float progress = getDownloadProgress(downloadId);
            int status = getDownloadStatus(downloadId);
            getDownloadReason(downloadId);
            switch(status) {
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    int current = Math.round(progress);
                    Intent downloadProgressIntent = new Intent("com.samirediteur.isamir.action.BROADCAST_INDEX_DOWNLOAD_PROGRESS");
                    downloadProgressIntent.putExtra("com.samirediteur.isamir.extra.BOOK_ID",bookId);
                    downloadProgressIntent.putExtra("com.samirediteur.isamir.extra.INDEX_URL",indexUrl.toString());
                    downloadProgressIntent.putExtra("com.samirediteur.isamir.extra.PROGRESS",current);
                    this.sendBroadcast(downloadProgressIntent);
                    break;
                case DownloadManager.STATUS_FAILED:
                    finished[0] = true;
                    // A failed download and a failed rename both go through finishIndexDownload,
                    // so listeners get one FAILURE broadcast either way.
                    this.finishIndexDownload(bookId);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    finished[0] = true;
                    Log.v(TAG, "Move file from " + indexFileTemp.getPath() + " to " + indexLocalFile.getPath());
                    // renameTo reports failure by returning false rather than throwing, for
                    // example when moving across file systems. That case is sent as FAILURE.
                    if (indexFileTemp.renameTo(indexLocalFile)) {
                        indexDownloadIds.remove(bookId);
                        Intent downloadSuccessIntent = new Intent("com.samirediteur.isamir.action.BROADCAST_INDEX_DOWNLOAD_SUCCESS");
                        downloadSuccessIntent.putExtra("com.samirediteur.isamir.extra.BOOK_ID",bookId);
                        downloadSuccessIntent.putExtra("com.samirediteur.isamir.extra.INDEX_URL",indexUrl.toString());
                        this.sendBroadcast(downloadSuccessIntent);
                    } else {
                        this.finishIndexDownload(bookId);
                    }
                    break;
                default:
                    break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the recorded id and broadcasts FAILURE carrying only the book id, whereas SUCCESS also
     * carries the URL.
     */
    private void finishIndexDownload(String bookId) {
        indexDownloadIds.remove(bookId);
        Intent downloadFailedIntent = new Intent("com.samirediteur.isamir.action.BROADCAST_INDEX_DOWNLOAD_FAILURE");
        downloadFailedIntent.putExtra("com.samirediteur.isamir.extra.BOOK_ID",bookId);
        this.sendBroadcast(downloadFailedIntent);
    }

    /**
     * Same flow as the index handler, with the thumbnails map and broadcasts, plus unpacking the
     * archive once it sits at its destination.
     */
    private void handleThumbnailsDownload(String bookId, Uri thumbnailsUrl, Uri thumbnailsLocalDestPath) {
        Log.v(TAG,"handleActionDownloadThumbnails("+bookId+", "+thumbnailsUrl+", "+thumbnailsLocalDestPath+")");

        final boolean[] finished = {false};

        try {
            Thread.sleep(0);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        File thumbnailsFileTemp = StorageUtils.newDownloadFile(this);
        Uri indexFile = thumbnailsUrl;
        Uri indexDest = thumbnailsLocalDestPath;

        Log.v(TAG, "download(" + indexFile + ", " + indexDest + ")");

        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(indexFile);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setVisibleInDownloadsUi(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setDestinationUri(Uri.fromFile(thumbnailsFileTemp));

        // Here indexLocalFile is the thumbnails destination. An existing file there is deleted,
        // otherwise its parent directories are created.
        File indexLocalFile = new File(indexDest.getPath());

        if (indexLocalFile.exists()) {
            indexLocalFile.delete();
        } else {
            indexLocalFile.getParentFile().mkdirs();
        }

        long downloadId = dm.enqueue(request);
        thumbnailsDownloadIds.put(bookId,downloadId);
        Intent downloadStartedIntent = new Intent("com.samirediteur.isamir.action.BROADCAST_THUMBNAILS_DOWNLOAD_STARTED");
        downloadStartedIntent.putExtra("com.samirediteur.isamir.extra.BOOK_ID", bookId);
        downloadStartedIntent.putExtra("com.samirediteur.isamir.extra.THUMBNAILS_URL", thumbnailsUrl.toString());
        this.sendBroadcast(downloadStartedIntent);
        while(!finished[0]) {
            float progress = getDownloadProgress(downloadId);
            int status = getDownloadStatus(downloadId);
            getDownloadReason(downloadId);
            switch(status) {
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    int current = Math.round(progress);
                    Intent downloadProgressIntent = new Intent("com.samirediteur.isamir.action.BROADCAST_THUMBNAILS_DOWNLOAD_PROGRESS");
                    downloadProgressIntent.putExtra("com.samirediteur.isamir.extra.BOOK_ID",bookId);
                    downloadProgressIntent.putExtra("com.samirediteur.isamir.extra.THUMBNAILS_URL",thumbnailsUrl.toString());
                    downloadProgressIntent.putExtra("com.samirediteur.isamir.extra.PROGRESS",current);
                    this.sendBroadcast(downloadProgressIntent);
                    break;
                case DownloadManager.STATUS_FAILED:
                    finished[0] = true;
                    this.finishThumbnailsDownload(bookId);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    finished[0] = true;
                    // The file is passed to ZipUtil.explode and the id dropped only after the move
                    // succeeds. After the rename the data lives at indexLocalFile, not at the temp
                    // path.
                    if (thumbnailsFileTemp.renameTo(indexLocalFile)) {
                        Log.v(TAG, "Unpack file from " + thumbnailsFileTemp.getPath());
                        // ZipUtil.explode replaces the archive file with a directory of the same
                        // name that holds its entries. The SUCCESS broadcast is sent only after it
                        // returns.
                        org.zeroturnaround.zip.ZipUtil.explode(indexLocalFile);
                        thumbnailsDownloadIds.remove(bookId);
                        Intent downloadSuccessIntent = new Intent("com.samirediteur.isamir.action.BROADCAST_THUMBNAILS_DOWNLOAD_SUCCESS");
                        downloadSuccessIntent.putExtra("com.samirediteur.isamir.extra.BOOK_ID", bookId);
                        downloadSuccessIntent.putExtra("com.samirediteur.isamir.extra.THUMBNAILS_URL", thumbnailsUrl.toString());
                        this.sendBroadcast(downloadSuccessIntent);
                    } else {
                        this.finishThumbnailsDownload(bookId);
                    }
                    break;
                default:
                    break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called for both a failed download and a failed rename. It drops the id and broadcasts
     * FAILURE with the book id only.
     */
    private void finishThumbnailsDownload(String bookId) {
        thumbnailsDownloadIds.remove(bookId);
        Intent downloadFailedIntent = new Intent("com.samirediteur.isamir.action.BROADCAST_THUMBNAILS_DOWNLOAD_FAILURE");
        downloadFailedIntent.putExtra("com.samirediteur.isamir.extra.BOOK_ID",bookId);
        this.sendBroadcast(downloadFailedIntent);
    }

    /**
     * Returns a cursor limited to one download id; the caller must close it.
     */
    private Cursor queryDownload(long downloadId) {
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = dm.query(query);
        return cursor;
    }

    /**
     * Returns bytes downloaded over total size as a percentage, or 0 when no row matches.
     */
    private float getDownloadProgress(long downloadId) {
        float progress = 0;
        Cursor cursor = this.queryDownload(downloadId);
        if (cursor.moveToFirst()) {
            int downloadedSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // Until the total size is known DownloadManager reports -1, which gives a negative
            // value. A total of 0 gives NaN or infinity from float division rather than an
            // exception, and Math.round then turns these into 0 or Integer.MAX_VALUE.
            progress = (float)downloadedSoFar / totalSize * 100;
        }
        cursor.close();
        return progress;
    }

    /**
     * Returns the row's COLUMN_STATUS, or -1 when no row matches. The reason is read here only for
     * the log line.
     */
    private int getDownloadStatus(long downloadId) {
        int status = -1;
        Cursor cursor = this.queryDownload(downloadId);
        if (cursor.moveToFirst()) {
            status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
            Log.v(TAG,"Status = "+status+"("+reason+")");
            cursor.close();
        }
        return status;
    }

    /**
     * Returns the row's COLUMN_REASON, or -1 when no row matches.
     */
    private int getDownloadReason(long downloadId) {
        int reason = -1;
        Cursor cursor = this.queryDownload(downloadId);
        if (cursor.moveToFirst()) {
            reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
            cursor.close();
        }
        return reason;
    }

}
