/*
 * Reacts to the end of an authentication attempt started from the shelf screen. On success it
 * dismisses the progress dialog, switches the shelf to the signed-in user and, when a book id was
 * given, opens the book, offers to download it, or warns that there is no network. If the user's
 * repository does not hold the book yet, it registers a SyncBroadcastReceiver that repeats the
 * lookup once a synchronisation ends. On failure it shows a toast chosen from the AuthError and
 * dismisses the dialog. The receiver reads bookId and the three position values idRef, folio and
 * cfi back through this object, so they stay final and are shared with it.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.auth.AuthManager;
import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.LocalBook;
import fr.pelnodex.pubreader.storage.NetworkUtils;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;

/**
 * Holds everything needed to open a book once the user is known, because authentication finishes
 * later than the request that asked for the book.
 */
final class AuthCallback implements AuthManager.AuthCallback
{
    final ProgressDialog progressDialog;
    final ShelfActivity activity;
    /**
     * When null or empty, a successful login only switches the user and nothing is opened.
     */
    final String bookId;
    /**
     * idRef, folio and cfi give a position inside the book; when all three are empty the book
     * opens normally, otherwise they are handed on to openBookById.
     */
    final String idRef;
    final String folio;
    final String cfi;

    AuthCallback(ShelfActivity shelfActivity,
                 ProgressDialog progressDialogue,
                 String bookId,
                 String idRef,
                 String folio,
                 String cfi)
    {
        activity = shelfActivity;
        progressDialog = progressDialogue;
        this.bookId = bookId;
        this.idRef = idRef;
        this.folio = folio;
        this.cfi = cfi;
    }

    @Override
    public final void onAuthenticationSuccess(String googleId,
                        String authToken,
                        int cookiesLifeTime)
    {
        // Dismissed first so the dialog closes on every success path, including the one where no
        // book was requested.
        progressDialog.dismiss();
        // Switching before the lookup matters, since findBook below is queried with this same
        // googleId.
        activity.shelfController.switchUser(googleId);
        if (!TextUtils.isEmpty(bookId))
        {
            LocalBook localBook =
                ServiceLocator.getUserBookRepository()
                    .findBook(bookId,
                        googleId);
            // A null result means the book is not yet in this user's repository, which sends
            // control to the synchronisation branch below.
            if (localBook != null)
            {
                File epubFile =
                    StorageUtils.getBookEpubFile(
                        activity,
                        localBook.getIsbn());
                // The epub file is located by ISBN, so its existence tells whether the book is
                // already downloaded.
                if (epubFile.exists())
                {
                    // Any single non-empty value selects openBookById; for example an empty idRef,
                    // folio "12" and an empty cfi still go through openBookById.
                    if (TextUtils.isEmpty(idRef) &&
                        TextUtils.isEmpty(folio) &&
                        TextUtils.isEmpty(cfi))
                    {
                        activity.shelfController.openBook(
                            localBook,
                            activity);
                    }
                    else
                    {
                        activity.shelfController.openBookById(
                            bookId,
                            googleId,
                            idRef,
                            folio,
                            cfi,
                            activity);
                    }
                }
                else if (NetworkUtils.isOnline(activity))
                {
                    // The file is missing but the device is online, so the user is asked whether
                    // to download it.
                    ShelfActivity.confirmDownload(activity, localBook);
                }
                else
                {
                    Toast.makeText(
                        activity,
                        R.string.shelf_error_start_download_no_network,
                        Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                // Book not known yet: wait for the synchronisation to end
                final IntentFilter filter = new IntentFilter();
                // The receiver stays registered until it handles a stop that follows a start, or a
                // fail.
                filter.addAction("com.samirediteur.isamir.sync.start");
                filter.addAction("com.samirediteur.isamir.sync.stop");
                filter.addAction("com.samirediteur.isamir.sync.fail");
                final BroadcastReceiver br = new SyncBroadcastReceiver(this,
                    googleId);

                // Registered on the activity and unregistered by the receiver itself once it
                // reaches an outcome.
                activity.registerReceiver(br,
                    filter);
                // Keeps the loading indicator on while the sync runs.
                activity.onLoadingChanged(true);
            }
        }
    }

    @Override
    public final void onAuthenticationFailed(AuthManager.AuthError error)
    {
        switch (error)
        {
            case INVALID_TOKEN:
                // Logging out only happens online; the bad-credentials toast is shown whether or
                // not the device is online.
                if (NetworkUtils.isOnline(activity))
                {
                    ServiceLocator.getAuthManager().logout();
                }
                Toast.makeText(
                    activity,
                    R.string.shelf_auth_error_bad_credentials,
                    Toast.LENGTH_SHORT).show();
                break;
            // Server unreachable, server error and unknown error all show the same
            // server-unreachable message.
            case SERVER_UNREACHABLE:
                Toast.makeText(
                    activity,
                    R.string.shelf_auth_error_server_unreachable,
                    Toast.LENGTH_SHORT).show();
                break;
            case SERVER_ERROR:
                Toast.makeText(
                    activity,
                    R.string.shelf_auth_error_server_unreachable,
                    Toast.LENGTH_SHORT).show();
                break;
            // Unauthorized and forbidden share one message.
            case UNAUTHORIZED:
                Toast.makeText(
                    activity,
                    R.string.shelf_auth_error_unauthorized,
                    Toast.LENGTH_SHORT).show();
                break;
            case FORBIDDEN:
                Toast.makeText(
                    activity,
                    R.string.shelf_auth_error_unauthorized,
                    Toast.LENGTH_SHORT).show();
                break;
            case UNKNOWN_ERROR:
                Toast.makeText(
                    activity,
                    R.string.shelf_auth_error_server_unreachable,
                    Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // Placed after the switch so the dialog closes for every error, including ones that fall
        // to default.
        progressDialog.dismiss();
    }
}
