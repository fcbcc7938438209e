/*
 * Process-wide singleton that turns the download service's broadcasts into calls on download
 * listeners. init must run before use: it keeps the application context, registers the receiver
 * with the service's filter, and reattaches a status listener to each of the signed-in user's
 * books still marked as downloading. Listeners are kept per book id. Every received broadcast goes
 * to the one ListenerBroadcaster built over this manager. startDownload registers the caller's
 * listener before it queues the start intent.
 */
package fr.pelnodex.pubreader.business;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.LocalBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadBookManager {
    static final String TAG = DownloadBookManager.class.getSimpleName();

    /**
     * Created lazily on the first call to getInstance.
     */
    private static DownloadBookManager instance;
    private Context context;
    private DownloadListener listener = new ListenerBroadcaster(this);
    /**
     * Each list holds no duplicate listeners, and a book's key is dropped once its list becomes
     * empty.
     */
    Map<String, List<DownloadListener>> listeners = new HashMap<>();

    private final BookDownloadBroadcastReceiver receiver = new BookDownloadBroadcastReceiver();

    public interface DownloadListener {
        void onDownloadStart(String bookId);

        void onDownloadProgress(String bookId, long bytesSoFar, long totalBytes, int progress);

        void onDownloadCancel(String bookId);

        void onDownloadSuccess(String bookId);

        void onDownloadFailure(String bookId);

        void onInsufficientStorage(String bookId);
    }

    public static DownloadBookManager getInstance() {
        if (instance == null) {
            instance = new DownloadBookManager();
        }
        return instance;
    }

    private DownloadBookManager() {
    }

    public final void init(Context context) {
        // The application context is kept, so this long-lived singleton does not hold on to the
        // activity or service that called init.
        this.context = context.getApplicationContext();

        final IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        this.context.registerReceiver(receiver, BookDownloadService.getBroadcastFilter());

        // Check all already downloading books
        String login = ServiceLocator.getAuthManager().getLogin();
        // Nobody signed in yet (first start): there is no user whose books could be downloading.
        List<LocalBook> localBooks = TextUtils.isEmpty(login) ? null : ServiceLocator.getUserBookRepository().getBooksForUser(login);
        if (localBooks != null) {
            for (LocalBook book : localBooks) {
                // The status being read lives only in memory, so this finds only downloads started
                // since the current process began.
                if (BookDownloadService.isDownloading(book.getId())) {
                    addDownloadListener(book.getId(), new StatusUpdateDownloadListener(this, book));

                }
            }
        }
    }

    /**
     * Duplicates are detected with equals, so adding the same listener again for a book does
     * nothing.
     */
    public final void addDownloadListener(String bookId, DownloadListener downloadListener) {
        List<DownloadListener> listeners = this.listeners.get(bookId);
        if (listeners == null) {
            listeners = new ArrayList<>();
            this.listeners.put(bookId, listeners);
        }
        if (!listeners.contains(downloadListener)) {
            listeners.add(downloadListener);
        }
    }

    /**
     * Removing a listener that is not registered does nothing. Removing the last one drops the
     * book's entry from the map.
     */
    public final void removeDownloadListener(String bookId, DownloadListener downloadListener) {
        List<DownloadListener> listeners = this.listeners.get(bookId);
        if (listeners != null && listeners.contains(downloadListener)) {
            listeners.remove(downloadListener);
            if (listeners.isEmpty()) {
                this.listeners.remove(bookId);
            }
        }
        this.listeners.size();
    }

    public final void clearDownloadListeners() {
        listeners.clear();
    }

    /**
     * The listener is registered first, so it is already in place when the first broadcast for
     * this book arrives.
     */
    public final void startDownload(Book book, DownloadListener downloadListener, boolean remoteLink) {
        addDownloadListener(book.getId(), downloadListener);
        BookDownloadService.startDownload(context, book.getId(), remoteLink);
    }


    public final void cancelDownload(String bookId) {
        BookDownloadService.cancelDownload(context, bookId);
        // Cancel is signalled at once; the service stops the download and sends nothing more.
        listener.onDownloadCancel(bookId);
    }

    public static boolean isDownloading(String bookId) {
        return BookDownloadService.isDownloading(bookId);
    }

    /**
     * Each recognised action maps to one listener call, and any other action is ignored. A
     * broadcast without a book id passes null. Progress carries only a percentage, which is given
     * as both the byte count and the percent against a total of 100. Example: 53 becomes (53, 100,
     * 53).
     */
    public class BookDownloadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final String bookId = intent.getStringExtra("com.example.reader.broadcast.extra.BROADCAST_EXTRA_BOOK_ID");

            if (TextUtils.equals(action, "com.example.reader.broadcast.BROADCAST_BOOK_DOWNLOAD_START")) {
                listener.onDownloadStart(bookId);
            } else if (TextUtils.equals(action, "com.example.reader.broadcast.BROADCAST_BOOK_DOWNLOAD_PROGRESS")) {
                final int progress = intent.getIntExtra("com.example.reader.broadcast.extra.BROADCAST_EXTRA_PROGRESS", 0);
                listener.onDownloadProgress(bookId, progress, 100, progress);
            } else if (TextUtils.equals(action, "com.example.reader.broadcast.BROADCAST_BOOK_DOWNLOAD_SUCCESS")) {
                listener.onDownloadSuccess(bookId);
            } else if (TextUtils.equals(action, "com.example.reader.broadcast.BROADCAST_BOOK_DOWNLOAD_FAILURE")) {
                listener.onDownloadFailure(bookId);
            } else if (TextUtils.equals(action, "com.example.reader.broadcast.BROADCAST_BOOK_DOWNLOAD_INSUFFICIENT_STORAGE")) {
                listener.onInsufficientStorage(bookId);
            }
        }
    }
}
