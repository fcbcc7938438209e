/*
 * Exercises DefaultLibrary with a recording listener. It adds a book and a shelf, puts the book on
 * the shelf, records an open date and then renames the library. It checks the lookups, the
 * recent-books list and the exact order of listener events. Renaming empties the library's books
 * and shelves, and those removals also reach the listener.
 */
package fr.pelnodex.pubreader.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.LocalBook;
import fr.pelnodex.pubreader.domain.model.Shelf;
import fr.pelnodex.pubreader.testing.Persistence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DefaultLibraryTest {

    @Test
    public void shelvesOfBooksAndListenerEvents() {
        Context context = RuntimeEnvironment.getApplication();
        Persistence.reset();
        // DefaultLibrary is built after ServiceLocator.init, so whatever it gets from the locator
        // exists.
        ServiceLocator.init(context);
        DefaultLibrary library = new DefaultLibrary(context);
        List<String> events = new ArrayList<>();
        // The listener is attached before any change, so the first event recorded is the one from
        // addBook.
        library.addListener(new Recorder(events));

        LocalBook book = new LocalBook("b1");
        book.setIsbn("9782000000001");
        book.setTitle("Le livre");
        // A sync date is set on the book; the test then changes only the open date.
        book.setLastSyncDate(new Date(0));
        Shelf shelf = new Shelf("all_book_collection");
        library.addBook(book);
        library.addShelf(shelf);
        library.addBookToShelf(book, shelf);
        assertSame(book, library.findBook("b1"));
        // The shelf is fetched back by index 0, the first shelf added.
        assertEquals(1, library.getBooks(library.getShelf(0)).size());

        library.setOpenDate(book, new Date(3000L));
        // After an open date is set, the book heads the recent-books list, which is capped at 5
        // entries.
        assertEquals(book, library.getRecentBooks(5).get(0));

        library.setName("other");
        // After the rename the book is no longer found and no shelves remain, so setName starts
        // from an empty library.
        assertNull(library.findBook("b1"));
        assertEquals(0, library.getShelves().size());
        // addBook reports catalog, addShelf reports shelfAdded 0, addBookToShelf reports bookAdded
        // 0 and setOpenDate reports changed b1. Then setName removes the book from its shelf,
        // removes the shelf and removes the book before announcing the name. No reset or cleared
        // event may occur.
        assertEquals(List.of("catalog", "shelfAdded 0", "bookAdded 0", "changed b1",
                "bookRemoved 0", "shelfRemoved 0", "removed", "name other"), events);
    }

    /**
     * Turns each callback into a short string with its index or book id, so the whole sequence can
     * be compared as one list.
     */
    private static final class Recorder implements Library.LibraryListener {
        private final List<String> events;

        Recorder(List<String> events) {
            this.events = events;
        }

        @Override public void onBookRemovedFromShelf(Shelf shelf, int bookIndex) { events.add("bookRemoved " + bookIndex); }
        @Override public void onBookAddedToShelf(Shelf shelf, int bookIndex) { events.add("bookAdded " + bookIndex); }
        @Override public void onBookChanged(Book book) { events.add("changed " + book.getId()); }
        @Override public void onBooksReset() { events.add("reset"); }
        @Override public void onShelfAdded(int shelfIndex) { events.add("shelfAdded " + shelfIndex); }
        @Override public void onShelfRemoved(int shelfIndex) { events.add("shelfRemoved " + shelfIndex); }
        @Override public void onShelvesCleared() { events.add("cleared"); }
        @Override public void onNameChanged(String name) { events.add("name " + name); }
        @Override public void onCatalogChanged() { events.add("catalog"); }
        @Override public void onBookRemoved() { events.add("removed"); }
    }
}
