/*
 * Runs book downloads in an IntentService and keeps their state in static maps keyed by book id,
 * shared across the whole process. startDownload and cancelDownload queue intents. onHandleIntent,
 * on the service's worker thread, either rebuilds the book's per-file progress and status tables
 * and launches a BookDownloadTask, or cancels the stored task and its DownloadManager ids. The
 * notify methods update those maps, send ordered broadcasts whose actions are listed in
 * getBroadcastFilter, and write the outcome to the book and to every book sharing its ISBN. Book
 * progress is a weighted mean over six file types.
 */
package fr.pelnodex.pubreader.business;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;

import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.LocalBook;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookDownloadService extends IntentService {
    static final String TAG = BookDownloadService.class.getSimpleName();

    /**
     * Progress per file type (keys 0 to 5) for each book, rebuilt with zeros at each start. Values
     * are compared against 100, so they read as percentages.
     */
    static Map<String, SparseArray<Float>> fileProgress = new HashMap<>();
    /**
     * Status per file type for each book. All six types are set to PENDING when a start is
     * handled.
     */
    static Map<String, SparseArray<DownloadStatus>> fileStatuses = new HashMap<>();
    /**
     * The last task started for each book, so that a later cancel can reach it. A new start for
     * the same book replaces the entry.
     */
    private static Map<String, AsyncTask> tasks = new HashMap<>();
    /**
     * Book-level status behind isDownloading and getBookStatus. The map lives in memory only, so
     * it is empty again after the process restarts.
     */
    private static Map<String,DownloadStatus> bookStatuses = new HashMap<>();

    /**
     * Pool that runs the download tasks, so at most four books download at the same time. Each
     * task also receives its own zip and file executors.
     */
    private Executor executor = Executors.newFixedThreadPool(4);

    /**
     * DownloadManager ids for each book. Each start resets the list to empty, and cancelDownloads
     * removes every id in it.
     */
    static Map<String, List<Long>> downloadIds = new HashMap<>();

    public BookDownloadService() {
        super("BookDownloadService");
    }

    @Override
    public void onDestroy() {
        // Submitted tasks still run to the end; idle threads then exit.
        ((ExecutorService) executor).shutdown();
        super.onDestroy();
    }

    public enum DownloadStatus {
        UNKNOWN, PENDING, RUNNING, FAILED, SUCCESS
    }


    /**
     * Only RUNNING and PENDING count as downloading. UNKNOWN, FAILED and SUCCESS do not, and
     * neither does a book that was never started.
     */
    public static boolean isDownloading(String bookId) {
        final DownloadStatus status = getBookStatus(bookId);
        return (status == DownloadStatus.RUNNING || status == DownloadStatus.PENDING);
    }

    /**
     * Lists the five broadcast actions this service sends. DownloadBookManager registers its
     * receiver with this filter.
     */
    public static IntentFilter getBroadcastFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.reader.broadcast.BROADCAST_BOOK_DOWNLOAD_START");
        intentFilter.addAction("com.example.reader.broadcast.BROADCAST_BOOK_DOWNLOAD_PROGRESS");
        intentFilter.addAction("com.example.reader.broadcast.BROADCAST_BOOK_DOWNLOAD_SUCCESS");
        intentFilter.addAction("com.example.reader.broadcast.BROADCAST_BOOK_DOWNLOAD_FAILURE");
        intentFilter.addAction("com.example.reader.broadcast.BROADCAST_BOOK_DOWNLOAD_INSUFFICIENT_STORAGE");

        return intentFilter;
    }

    /**
     * A book with no entry, for example one never started in this process, reports UNKNOWN.
     */
    public static BookDownloadService.DownloadStatus getBookStatus(String bookId) {
        if (bookStatuses.get(bookId) != null) {
            return bookStatuses.get(bookId);
        } else {
            return BookDownloadService.DownloadStatus.UNKNOWN;
        }
    }

    /**
     * The boolean travels as the REMOTE_LINK extra and reaches BookDownloadTask as its remoteLink
     * argument. startService only queues the intent; the IntentService then handles intents one at
     * a time on its worker thread.
     */
    public static void startDownload(Context context, String bookId, boolean forceDownload) {
        Intent intent = new Intent(context, BookDownloadService.class);
        intent.setAction("com.example.reader.action.ACTION_START_DOWNLOAD_BOOK");
        intent.putExtra("com.example.reader.extra.EXTRA_BOOK_ID", bookId);
        intent.putExtra("com.example.reader.extra.EXTRA_REMOTE_LINK", forceDownload);
        context.startService(intent);
    }

    /**
     * The cancel request joins the same queue, so it runs only after any intents queued before it,
     * such as a start for the same book.
     */
    public static void cancelDownload(Context context, String bookId) {
        Intent intent = new Intent(context, BookDownloadService.class);
        intent.setAction("com.example.reader.action.ACTION_CANCEL_DOWNLOAD_BOOK");
        intent.putExtra("com.example.reader.extra.EXTRA_BOOK_ID", bookId);
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            final Bundle extras = intent.getExtras();
            // A missing book id falls back to an empty string, and a missing remote flag falls
            // back to false.
            final String bookId = extras.getString("com.example.reader.extra.EXTRA_BOOK_ID", "");
            final boolean remoteLink = extras.getBoolean("com.example.reader.extra.EXTRA_REMOTE_LINK", false);

            switch (action) {
                case "com.example.reader.action.ACTION_START_DOWNLOAD_BOOK":
                    // Init status
                    setBookStatus(bookId, DownloadStatus.UNKNOWN);
                    // All three tables are replaced on each start, so a restarted book begins with
                    // no recorded ids and zero progress.
                    downloadIds.put(bookId, new ArrayList<Long>());
                    fileProgress.put(bookId, new SparseArray<Float>());
                    fileStatuses.put(bookId, new SparseArray<DownloadStatus>());

                    // One progress and status entry per downloaded file type
                    fileProgress.get(bookId).put(0, (float) 0);
                    fileStatuses.get(bookId).put(0, DownloadStatus.PENDING);
                    fileProgress.get(bookId).put(1, (float) 0);
                    fileStatuses.get(bookId).put(1, DownloadStatus.PENDING);
                    fileProgress.get(bookId).put(2, (float) 0);
                    fileStatuses.get(bookId).put(2, DownloadStatus.PENDING);
                    fileProgress.get(bookId).put(3, (float) 0);
                    fileStatuses.get(bookId).put(3, DownloadStatus.PENDING);
                    fileProgress.get(bookId).put(5, (float) 0);
                    fileStatuses.get(bookId).put(5, DownloadStatus.PENDING);
                    fileProgress.get(bookId).put(4, (float) 0);
                    fileStatuses.get(bookId).put(4, DownloadStatus.PENDING);

                    // The local book is looked up for the username of the user behind the current
                    // login. It goes both to the task's constructor and, as the execute argument,
                    // to the task itself.
                    LocalBook book = ServiceLocator.getUserBookRepository().getBookForUser(bookId, ServiceLocator.getUserRepository().getUserByLogin(ServiceLocator.getAuthManager().getLogin()).getUsername());

                    // Each start creates fresh executors for the task: one thread for zip work and
                    // three for file work.
                    ExecutorService executorZip = Executors.newSingleThreadExecutor();
                    ExecutorService executorFiles = Executors.newFixedThreadPool(3);

                    AsyncTask<Book, Integer, Boolean> task = new BookDownloadTask(this, bookId, this, remoteLink, executorFiles, executorZip, book);
                    // Started before it is stored, so the earlier task its start-up cancels is not
                    // this one. Kept so a later cancel request can reach the running task.
                    task.executeOnExecutor(executor, book);
                    tasks.put(bookId, task);
                    break;
                case "com.example.reader.action.ACTION_CANCEL_DOWNLOAD_BOOK":
                    cancelDownloads(bookId);
                    // The book goes back to no download (the manager has told the listeners), so a
                    // shelf built again does not show a cancelled or deleted book as failed.
                    setBookStatus(bookId, DownloadStatus.UNKNOWN);
                    break;
            }
        }
    }

    static void setBookStatus(String bookId, DownloadStatus downloadStatus) {
        bookStatuses.put(bookId, downloadStatus);
    }

    /**
     * A type missing from the table counts as 0. Precondition: a start for this book has already
     * filled fileProgress, since for any other id the map lookup returns null.
     */
    private static float getFileProgress(String bookId, int type) {
        return fileProgress.get(bookId).get(type, (float) 0);
    }

    /**
     * Weights are 5, 3, 3, 2, 1 and 1 for types 0 to 5, summing to 15. Example: with type 0 at 100
     * and the rest at 0, the result is 500 / 15 ≈ 33.3. With types 0 and 1 at 100 it is 800 / 15 ≈
     * 53.3, and with all six at 100 it is exactly 100.
     */
    final float getOverallProgress(String bookId) {
        float progress = 0;

        // Weighted average of the progress of each file type

        if (fileProgress.get(bookId).size() > 0) {
            progress += getFileProgress(bookId, 0) * 5;
            progress += getFileProgress(bookId, 1) * 3;
            progress += getFileProgress(bookId, 2) * 3;
            progress += getFileProgress(bookId, 3) * 2;
            progress += getFileProgress(bookId, 4) * 1;
            progress += getFileProgress(bookId, 5) * 1;
            progress /= 15;
        }

        return progress;
    }

    /**
     * cancel(true) may interrupt the task's thread if it is running. DownloadManager.remove also
     * deletes that download's partial or finished file.
     */
    void cancelDownloads(String bookId) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // Cancel Task downloads (none is stored before the book's first start)
        if (tasks.get(bookId) != null) {
            tasks.get(bookId).cancel(true);
        }

        // Cancel Downloadmanager system downloads
        if (downloadIds.get(bookId) != null) {
            for (long id : downloadIds.get(bookId)) {
                downloadManager.remove(id);
            }
        }
    }

    /**
     * The status is set to FAILED before the broadcast is sent, so a receiver that calls
     * isDownloading already gets false. The book record then gets a failed status, progress 0 and
     * epoch dates.
     */
    final void notifyDownloadFailure(String bookId) {
        // Update status
        setBookStatus(bookId, DownloadStatus.FAILED);

        // Notify
        Intent intent = new Intent("com.example.reader.broadcast.BROADCAST_BOOK_DOWNLOAD_FAILURE");
        intent.putExtra("com.example.reader.broadcast.extra.BROADCAST_EXTRA_BOOK_ID", bookId);
        sendOrderedBroadcast(intent, null);

        // Update Book
        updateBookRecords(ServiceLocator.getBookRepository().getBook(bookId), Book.DownloadStatus.DOWNLOAD_STATUS_FAILED, 0, new Date(0));
    }

    /**
     * On success the book records the given date, takes the server's last update date as its local
     * one, and is set to storage format 1, which its siblings copy. Any other status resets both
     * dates to the epoch, which stands for no date. Only the books returned by getBooksByIsbn are
     * saved with updateBook.
     */
    static void updateBookRecords(Book book, Book.DownloadStatus downloadStatus, int downloadProgress, Date downloadDate) {
        // Update book
        book.setDownloadStatus(downloadStatus);
        book.setDownloadProgress((float) downloadProgress);
        if (downloadStatus == Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL) {
            book.setDownloadDate(downloadDate);
            book.setLastLocalUpdateDate(book.getLastServerUpdateDate());
            book.setStorageFormatVersion(1);
        } else {
            book.setDownloadDate(new Date(0));
            book.setLastLocalUpdateDate(new Date(0));
        }

        // Update related books
        for (Book siblingBook : ServiceLocator.getBookRepository().getBooksByIsbn(book.getIsbn())) {
            siblingBook.setDownloadStatus(downloadStatus);
            siblingBook.setDownloadProgress((float) downloadProgress);
            if (downloadStatus == Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL) {
                siblingBook.setDownloadDate(downloadDate);
                siblingBook.setLastLocalUpdateDate(book.getLastServerUpdateDate());
                siblingBook.setStorageFormatVersion(book.getStorageFormatVersion());
            } else {
                siblingBook.setDownloadDate(new Date(0));
                siblingBook.setLastLocalUpdateDate(new Date(0));
            }
            ServiceLocator.getBookRepository().updateBook(siblingBook);
        }
    }

    static void updateBookStatus(BookDownloadService service, String bookId, DownloadStatus downloadStatus) {
        setBookStatus(bookId, downloadStatus);
    }

    /**
     * Sends the start broadcast, then marks the book record as running at progress 0.
     */
    static void notifyDownloadStart(BookDownloadService service, String bookId) {
        Intent intent = new Intent("com.example.reader.broadcast.BROADCAST_BOOK_DOWNLOAD_START");
        intent.putExtra("com.example.reader.broadcast.extra.BROADCAST_EXTRA_BOOK_ID", bookId);
        service.sendOrderedBroadcast(intent, null);

        updateBookRecords(ServiceLocator.getBookRepository().getBook(bookId), Book.DownloadStatus.DOWNLOAD_STATUS_RUNNING, 0, new Date(0));
    }

    /**
     * The completion check runs when a file type ends as SUCCESS or FAILED. It passes only when
     * the weighted progress reaches 100, which with values capped at 100 means every type is at
     * 100. Example: five types at 100 and type 5 at 0 give 1400 / 15 ≈ 93.3, so nothing is sent
     * yet.
     */
    static void notifyFileStatus(BookDownloadService service, String bookId, int fileType, DownloadStatus downloadStatus) {
        fileStatuses.get(bookId).put(fileType, downloadStatus);

        // The book is done once the overall progress reaches 100
        if ((downloadStatus == DownloadStatus.SUCCESS || downloadStatus == DownloadStatus.FAILED)
                && service.getOverallProgress(bookId) >= 100) {
            setBookStatus(bookId, DownloadStatus.SUCCESS);

            Intent intent = new Intent("com.example.reader.broadcast.BROADCAST_BOOK_DOWNLOAD_SUCCESS");
            intent.putExtra("com.example.reader.broadcast.extra.BROADCAST_EXTRA_BOOK_ID", bookId);
            service.sendOrderedBroadcast(intent, null);

            updateBookRecords(ServiceLocator.getBookRepository().getBook(bookId), Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL, 100, new Date());
        }
    }

    /**
     * The value is stored before any check, so progress is recorded even when no broadcast is
     * sent. The overall figure is cut to an int, so 53.3 goes out as 53. Each broadcast progress
     * update also rewrites the book record as RUNNING.
     */
    static void notifyFileProgress(BookDownloadService service, String bookId, int fileType, float progress) {
        fileProgress.get(bookId).put(fileType, progress);

        // Once type 0 is FAILED, progress broadcasts and record writes stop for this book. This
        // relies on the type 0 entry that every start puts in.
        if (!fileStatuses.get(bookId).get(0).equals(DownloadStatus.FAILED)) {
            int overallProgress = (int) service.getOverallProgress(bookId);

            Intent intent = new Intent("com.example.reader.broadcast.BROADCAST_BOOK_DOWNLOAD_PROGRESS");
            intent.putExtra("com.example.reader.broadcast.extra.BROADCAST_EXTRA_BOOK_ID", bookId);
            intent.putExtra("com.example.reader.broadcast.extra.BROADCAST_EXTRA_PROGRESS", overallProgress);
            service.sendOrderedBroadcast(intent, null);

            updateBookRecords(ServiceLocator.getBookRepository().getBook(bookId), Book.DownloadStatus.DOWNLOAD_STATUS_RUNNING, overallProgress, new Date(0));
        }
    }

    /**
     * The int progress is widened to float before it is stored.
     */
    final void notifyDownloadProgress(String bookId, int fileType, int progress) {
        notifyFileProgress(this, bookId, fileType, progress);
    }

    final void notifyDownloadStatus(String bookId, int fileType, DownloadStatus downloadStatus) {
        notifyFileStatus(this, bookId, fileType, downloadStatus);
    }

    /**
     * The status is stored before the start broadcast, so receivers see it already set.
     */
    final void notifyDownloadStarted(String bookId, DownloadStatus downloadStatus) {
        updateBookStatus(this, bookId, downloadStatus);
        notifyDownloadStart(this, bookId);
    }

    /**
     * Step 0 stopped for lack of storage space (DownloadTask.isFailed).
     */
    final void notifyIndexDownloadStarted(String bookId) {
        notifyInsufficientStorage(this, bookId);
    }

    /**
     * Follows the same path as notifyDownloadFailure but uses its own broadcast action, so
     * receivers can tell a lack of storage apart from other failures.
     */
    static void notifyInsufficientStorage(BookDownloadService service, String bookId) {
        setBookStatus(bookId, DownloadStatus.FAILED);

        Intent intent = new Intent("com.example.reader.broadcast.BROADCAST_BOOK_DOWNLOAD_INSUFFICIENT_STORAGE");
        intent.putExtra("com.example.reader.broadcast.extra.BROADCAST_EXTRA_BOOK_ID", bookId);
        service.sendOrderedBroadcast(intent, null);

        updateBookRecords(ServiceLocator.getBookRepository().getBook(bookId), Book.DownloadStatus.DOWNLOAD_STATUS_FAILED, 0, new Date(0));
    }
}
