/*
 * Library listener that reacts to a single event: a non-empty new user name makes the owner switch
 * to that user. Every other library callback has an empty body, so shelf, book and catalog changes
 * pass through it without effect.
 */
package fr.pelnodex.pubreader.business;

import android.text.TextUtils;
import android.util.Log;

import fr.pelnodex.pubreader.library.Library;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.Shelf;

final class UserChangeListener implements Library.LibraryListener {

    UserChangeListener(ShelfManager owner) {
        this.owner = owner;
    }


    final ShelfManager owner;

    @Override
    public final void onNameChanged(String newUserName) {
        Log.v(ShelfManager.TAG, "onUserChanged(" + newUserName + ")");
        // TextUtils.isEmpty is true for both null and the empty string, so neither triggers a
        // switch.
        if(!TextUtils.isEmpty(newUserName)) {
            owner.switchUser(newUserName);
        }
    }

    @Override
    public final void onShelvesCleared() {
    }

    @Override
    public final void onShelfAdded(int position) {
    }

    @Override
    public final void onBookRemovedFromShelf(Shelf shelf, int position) {
    }

    @Override
    public final void onBookAddedToShelf(Shelf shelf, int position) {
    }

    @Override
    public final void onBookChanged(Book book) {
    }

    @Override
    public final void onBooksReset() {
    }

    @Override
    public final void onCatalogChanged() {
    }

    @Override
    public final void onBookRemoved() {
    }

    @Override
    public final void onShelfRemoved(int position) {
    }
}
