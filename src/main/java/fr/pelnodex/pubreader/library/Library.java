/*
 * Defines the library contract: shelf access by index, each shelf's books, download-state updates
 * and listener registration. LibraryListener receives a callback after each change.
 */
package fr.pelnodex.pubreader.library;

import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.Shelf;

import java.util.Date;
import java.util.List;

public interface Library {

    /**
     * In DefaultLibrary these callbacks fire after the change is made. Book indices are positions
     * in the shelf's book list, and shelf indices are positions in the shelf list.
     */
    interface LibraryListener {

        void onBookRemovedFromShelf(Shelf shelf, int bookIndex);
        void onBookAddedToShelf(Shelf shelf, int bookIndex);
        void onBookChanged(Book book);
        void onBooksReset();
        void onShelfAdded(int shelfIndex);
        void onShelfRemoved(int shelfIndex);
        void onShelvesCleared();
        void onNameChanged(String name);
        void onCatalogChanged();
        void onBookRemoved();
    }

    void addListener(LibraryListener listener);
    void removeListener(LibraryListener listener);

    Shelf getShelf(int index);

    List<Book> getBooks(Shelf shelves);

    boolean hasBooks();

    /**
     * DefaultLibrary stores the ID, status and progress, sets the dates by whether the download
     * succeeded, persists the book and fires onBookChanged.
     */
    void updateDownloadState(Book b, int result, Book.DownloadStatus downloadStatus, int downloadProgress, Date date);

    List<Shelf> getShelves();

}
