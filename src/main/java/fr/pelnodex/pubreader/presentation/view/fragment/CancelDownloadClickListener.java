/*
 * Menu action that cancels a book's download while it is queued or running, shows a short toast,
 * and then closes the popup menu.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.view.View;
import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.presentation.view.component.AnchoredPopup;

final class CancelDownloadClickListener implements View.OnClickListener {
    final ShelfFragment.BookAdapter holder;
    final Book book;
    final AnchoredPopup menu;

    CancelDownloadClickListener(ShelfFragment.BookAdapter holder, Book book, AnchoredPopup menu) {
        this.holder = holder;
        this.book = book;
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        String tag = this.holder.TAG;
        // Only RUNNING or PENDING count; for any other status, such as SUCCESSFUL, nothing is
        // cancelled and no toast appears, but the menu still closes below.
        if (book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_RUNNING || book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_PENDING) {
            this.holder.owner.downloadManager.cancelDownload(this.book.getId());
            Toast.makeText(this.holder.context, R.string.shelf_book_download_canceling, Toast.LENGTH_SHORT).show();
        }
        this.menu.dismiss();
    }
}
