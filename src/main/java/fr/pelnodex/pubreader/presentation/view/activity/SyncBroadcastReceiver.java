/*
 * Waits for a synchronisation run to end, then retries finding the book that AuthCallback could
 * not find. A stop counts only after a start has been seen, and only the first counted stop does
 * the lookup. The lookup then opens the book, offers a download, or warns that there is no
 * network, and unregisters the receiver. A fail action shows a toast and unregisters. The book id
 * and positions come from parent, so both objects share them.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.LocalBook;
import fr.pelnodex.pubreader.storage.NetworkUtils;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;

final class SyncBroadcastReceiver extends BroadcastReceiver
{
    final AuthCallback parent;
    /**
     * The user's googleId, received from AuthCallback. The book id is read from parent.bookId.
     */
    final String googleId;
    /**
     * Set by the start action; a stop that arrives before any start does not trigger the lookup.
     */
    private boolean syncStarted = false;
    /**
     * Makes the lookup run at most once, even if another stop arrives before the receiver is
     * unregistered.
     */
    private boolean syncDone = false;

    SyncBroadcastReceiver(AuthCallback authCallback,
                          String googleId)
    {
        parent = authCallback;
        this.googleId = googleId;
    }

    @Override
    public final void onReceive(Context context,
                                Intent intent)
    {
        // The filter registered in AuthCallback only admits the three sync actions, so the action
        // is always one of them.
        if (intent.getAction()
            .equals("com.samirediteur.isamir.sync.start"))
        {
            syncStarted = true;
            return;
        }
        if (intent.getAction()
            .equals("com.samirediteur.isamir.sync.stop"))
        {
            // A stop without a preceding start, for example from a run that began before
            // registration, keeps the loading indicator on and keeps waiting for the next run.
            if (!syncStarted)
            {
                parent.activity.onLoadingChanged(true);
                return;
            }
            if (!syncDone)
            {
                // Set before the lookup so a later stop is ignored.
                syncDone = true;
                LocalBook localBook =
                    ServiceLocator.getUserBookRepository()
                        .findBook(
                            parent.bookId,
                            googleId);
                // Still missing after the sync: report that the book was not found and stop
                // listening.
                if (localBook == null)
                {
                    Toast.makeText(
                        parent.activity,
                        R.string.shelf_error_book_not_found,
                        Toast.LENGTH_LONG).show();
                    parent.activity.unregisterReceiver(this);
                }
                else
                {
                    File epubFile =
                        StorageUtils.getBookEpubFile(
                            parent.activity,
                            localBook.getIsbn());
                    if (epubFile.exists())
                    {
                        // Unlike AuthCallback, this path always calls openBookById, even when
                        // idRef, folio and cfi are all empty.
                        parent.activity.shelfController.openBookById(
                            parent.bookId,
                            googleId,
                            parent.idRef,
                            parent.folio,
                            parent.cfi,
                            parent.activity);
                    }
                    else if (NetworkUtils.isOnline(parent.activity))
                    {
                        ShelfActivity.confirmDownload(parent.activity, localBook);
                    }
                    else
                    {
                        Toast.makeText(
                            parent.activity,
                            R.string.shelf_error_start_download_no_network,
                            Toast.LENGTH_LONG).show();
                    }
                    // Unregisters after whichever of the three outcomes ran, so the found branch
                    // also stops listening.
                    parent.activity.unregisterReceiver(this);
                }
            }
        }
        else if (intent.getAction()
            .equals("com.samirediteur.isamir.sync.fail"))
        {
            // Shown whether or not a start was seen first.
            Toast.makeText(
                parent.activity,
                R.string.shelf_error_sync_failed,
                Toast.LENGTH_SHORT).show();
            parent.activity.unregisterReceiver(this);
        }
    }
}
