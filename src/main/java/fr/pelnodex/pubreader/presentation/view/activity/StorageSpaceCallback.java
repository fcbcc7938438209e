/*
 * Shelf listener passed to fetchBook that reports through short toasts in the download confirm
 * listener's activity. onShelfUpdated shows a fixed text and onBookSelected shows the insufficient
 * storage message; the book argument is not read.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ShelfManager;
import fr.pelnodex.pubreader.domain.model.Book;

final class StorageSpaceCallback implements ShelfManager.ShelfListener
{
    final DownloadConfirmListener listener;

    StorageSpaceCallback(DownloadConfirmListener dialogListener)
    {
        listener = dialogListener;
    }

    @Override
    public final void onShelfUpdated()
    {
        // A literal string rather than a resource, so this text is the same in every locale.
        Toast.makeText(
            listener.activity,
            "Unauthorized",
            Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onBookSelected(final Book book)
    {
        Toast.makeText(listener.activity,
            listener.activity.getString(R.string.storage_space_insuficcient),
            Toast.LENGTH_SHORT).show();
    }
}
