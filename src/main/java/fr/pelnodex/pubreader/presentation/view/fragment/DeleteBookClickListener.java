/*
 * Menu action that asks for confirmation before a book is deleted. It picks the dialog message
 * from how many accounts are authorized for the book, shows an AlertDialog whose positive button
 * hands off to DeleteBookConfirmListener, and closes the popup menu at once.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.app.AlertDialog;
import android.view.View;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ShelfManager;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.presentation.view.component.AnchoredPopup;

final class DeleteBookClickListener implements View.OnClickListener {
    final ShelfFragment.BookAdapter holder;
    final Book book;
    final AnchoredPopup menu;

    DeleteBookClickListener(ShelfFragment.BookAdapter holder, Book book, AnchoredPopup menu) {
        this.holder = holder;
        this.book = book;
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        String tag = this.holder.TAG;
        ShelfManager shelfManager = this.holder.owner.bookCollection;
        int messageResId = R.string.shelf_dialog_confirm_delete_book_message;
        // More than one authorized account selects the warning text: with 2 accounts the
        // already-used message shows, with 0 or 1 the plain confirmation.
        if (ShelfManager.getAuthorizedAccounts(this.book, true).size() > 1) {
            messageResId = R.string.shelf_dialog_confirm_delete_book_already_used_message;
        }

        // The dialog outlives the popup, which is dismissed right after this call; a null negative
        // listener makes Cancel just close the dialog.
        new AlertDialog.Builder(this.holder.context)
                .setTitle(R.string.shelf_dialog_confirm_delete_book_title)
                .setMessage(messageResId)
                .setPositiveButton(R.string.shelf_book_menu_delete_action, new DeleteBookConfirmListener(this))
                .setNegativeButton(R.string.cancel, null)
                .show();
        this.menu.dismiss();
    }
}
