package fr.pelnodex.pubreader.business.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;
import fr.pelnodex.pubreader.storage.NetworkUtils;

/**
 * Entry point for synchronization. It checks the server timestamp first, and runs the annotation
 * and slideshow syncs only when it differs.
 */
public class SyncLauncher {
    AnnotationSync annotationSync;
    Context context;
    ProgressDialog progressDialog;
    SlideshowSync slideshowSync;
    String bookId;
    private boolean started = false;
    private String TAG = SyncLauncher.class.getSimpleName();
    private AnnotationSyncManager annotationSyncManager;
    private SlideSyncManager slideSyncManager;
    private String userId;
    private String epubId;

    public SyncLauncher(Context context) {
        this.context = context;
        // The open book's id is the epub id of the sync requests and the book id of the synced
        // records; its owner is the user they belong to (the order AnnotationSync and the
        // repositories take them in).
        this.bookId = ServiceLocator.getReaderManager().getBook().getId();
        this.epubId = ServiceLocator.getReaderManager().getBook().getId();
        this.userId = ServiceLocator.getReaderManager().getBook().getOwner();
        // Book, epub and user ids are read once here. Later changes of the open book are not
        // picked up by this instance.
        this.annotationSync = new AnnotationSync(context, this.bookId, this.userId);
        this.slideshowSync = new SlideshowSync(context, this.bookId, this.userId);
        this.slideSyncManager = new SlideSyncManager(context, this.bookId, this.userId);
        this.annotationSyncManager = new AnnotationSyncManager(context, this.bookId, this.userId);
    }

    public final void startSync(CompletionCallback runnable) {
        if (NetworkUtils.isOnline(this.context)) {
            // This dialog is indeterminate and not cancelable. TimestampCheckCallback dismisses it
            // on every path.
            this.progressDialog = ProgressDialog.show(this.context, this.context.getString(R.string.synchronization_first_title), this.context.getString(R.string.synchronization_first_message), true, false);
            ServiceLocator.getWebService().fetchBookModificationDate(this.bookId, new TimestampCheckCallback(this, runnable));
            return;
        }
        // When offline, the caller is completed immediately so it never waits on a sync.
        Toast.makeText(this.context, this.context.getString(R.string.shelf_error_sync_no_network), Toast.LENGTH_LONG).show();
        runnable.onComplete();
    }
}
