/*
 * Holds an in-memory library: a map of books keyed by ID, an ordered list of shelves that each
 * hold books, and listeners that are told about changes. Mutators first change the shelf list or a
 * shelf's book list and then fire the matching LibraryListener callback with the position of the
 * change, so listeners already see the new state. Queries filter the book map into public,
 * private, updatable or recently opened books and sort them by title or open date.
 * updateDownloadState and saveBook persist through ServiceLocator repositories and then fire
 * onBookChanged. setName treats a new name as a fresh library, removing every shelf and book
 * before announcing the name.
 */
package fr.pelnodex.pubreader.library;

import android.content.Context;
import android.text.TextUtils;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.UserAccount;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.LocalBook;
import fr.pelnodex.pubreader.domain.model.Shelf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DefaultLibrary implements Library {
    private static final String TAG = "b";
    /**
     * Callbacks run in registration order. A listener registered twice is called twice.
     */
    private List<LibraryListener> listeners = new ArrayList<LibraryListener>();
    private final Context context;
    private String name;
    private UserAccount profile;
    /**
     * List order is the display order, and the shelf indices passed to listeners refer to
     * positions in this list. getShelves returns this same list.
     */
    private List<Shelf> shelves;
    /**
     * Keyed by Book.getId(), so a second book with the same ID replaces the first.
     */
    private HashMap<String, Book> books;

    public DefaultLibrary(Context context) {
        this.context = context;
        profile = null;
        shelves = new ArrayList<Shelf>();
        books = new HashMap<String, Book>();
    }

    public final UserAccount getProfile() {
        return profile;
    }

    public final void setName(String name) {
        this.name = name;
        // Iterates over a copy because removeShelf shrinks the live list. Shelves go first, so the
        // book removals below find no shelves and each one fires only onBookRemoved.
        Iterator<Shelf> shelfIterator = new ArrayList<Shelf>(shelves).iterator();

        while (shelfIterator.hasNext())
            removeShelf(shelfIterator.next());

        // Copied because removeBook deletes entries from the map while the loop runs.
        // onNameChanged fires only after every removal event.
        Iterator<Book> bookIterator = new ArrayList<Book>(new ArrayList<Book>(books.values())).iterator();
        while (bookIterator.hasNext())
            removeBook(bookIterator.next());

        notifyNameChanged(name);
    }

    public final String getName() {
        return name;
    }

    public final void addShelf(Shelf shelf) {
        // Appending uses the current size as the index, so a library with two shelves inserts at
        // index 2.
        insertShelf(shelves.size(), shelf);
    }

    private void insertShelf(int shelfIndex, Shelf shelf) {
        // A shelf already present, by equals, is ignored and no event fires.
        if (!shelves.contains(shelf)) {
            shelves.add(shelfIndex, shelf);
            notifyShelfAdded(shelf, shelfIndex);
        }
    }

    @Override
    public final List<Shelf> getShelves() {
        return shelves;
    }

    @Override
    public final Shelf getShelf(int shelfIndex) {
        // An index outside 0 to size minus 1 throws IndexOutOfBoundsException.
        return shelves.get(shelfIndex);
    }

    public final Shelf findShelf(String id) {
        Iterator<Shelf> shelfIterator = shelves.iterator();
        while (shelfIterator.hasNext()) {
            Shelf shelf = shelfIterator.next();
            // Matches the given id against shelf names and returns the first match.
            // TextUtils.equals treats two nulls as equal.
            if (TextUtils.equals(id, shelf.getName()))
                return shelf;
        }

        return null;
    }

    public final void addBook(Book book) {
    	// Only the catalog map changes, and the book is not placed on any shelf. onCatalogChanged
    	// fires even when an existing entry is replaced.
    	books.put(book.getId(), book);
        Iterator<LibraryListener> listenerIterator = listeners.iterator();
        while (listenerIterator.hasNext())
            listenerIterator.next().onCatalogChanged();
    }

    private void removeBook(Book book) {
        books.remove(book.getId());

        // Iterating the live shelf list is fine here, because removeBookFromShelf changes only the
        // shelf's book list and not the shelves list.
        Iterator<Shelf> shelfIterator = shelves.iterator();
        while (shelfIterator.hasNext()) {
            Shelf shelf = shelfIterator.next();
            // Membership is tested by ID, but removeBookFromShelf removes by Book equality.
            if (shelf.containsBookId(book.getId()))
                removeBookFromShelf(book, shelf);
        }

        Iterator<LibraryListener> listenerIterator = listeners.iterator();
        while (listenerIterator.hasNext())
            listenerIterator.next().onBookRemoved();
    }

    public final void addBookToShelf(Book book, Shelf shelf) {
        insertBookIntoShelf(shelf.getBooks().size(), book, shelf);
    }

    public final void insertBookIntoShelf(int index, Book book, Shelf shelf) {
        List<Book> books = shelf.getBooks();

        // A new book is inserted at the given index. A book already on the shelf is moved, and a
        // book already at that index causes no event.
        if (!books.contains(book)) {
            books.add(index, book);
            notifyBookAdded(book, shelf, index);
            return;
        }

        int currentIndex = books.indexOf(book);
        if (currentIndex != index) {
            // The move fires onBookRemovedFromShelf with the old index and then onBookAddedToShelf
            // with the new one, and the new index applies to the shortened list. Example: moving C
            // in [A,B,C] to 0 fires removed at 2, gives [A,B], then [C,A,B], then fires added at
            // 0.
            books.remove(book);
            notifyBookRemoved(book, shelf, currentIndex);
            books.add(index, book);
            notifyBookAdded(book, shelf, index);
        }
    }

    public final void removeBookFromShelf(Book book, Shelf shelf) {
        // The index is read before removal so listeners get the book's former position. A book not
        // on the shelf yields -1, and listeners are still called with -1.
        int shelfIndex = shelf.getBooks().indexOf(book);
        shelf.getBooks().remove(book);
        notifyBookRemoved(book, shelf, shelfIndex);
    }

    @Override
    public final List<Book> getBooks(Shelf shelf) {
        // Returns the shelf's own list, so editing it directly fires no listener callbacks.
        return shelf.getBooks();
    }

    private void removeShelf(Shelf shelf) {
        if (shelves.contains(shelf)) {
            // The index is captured before removal so onShelfRemoved reports where the shelf was.
            // Each book is first taken off the shelf with its own event, and the books stay in the
            // catalog map.
            int shelfIndex = shelves.indexOf(shelf);
            shelves.remove(shelf);

            Iterator<Book> bookIterator = new ArrayList<Book>(shelf.getBooks()).iterator();
            while (bookIterator.hasNext())
                removeBookFromShelf(bookIterator.next(), shelf);

            notifyShelfRemoved(shelf, shelfIndex);
        }
    }

    public final void clearShelves() {
        // A single onShelvesCleared replaces the per-shelf and per-book events, and the shelves'
        // own book lists are left as they were.
        shelves.clear();

        Iterator<LibraryListener> libraryListenerIterator = listeners.iterator();
        while (libraryListenerIterator.hasNext())
            libraryListenerIterator.next().onShelvesCleared();

    }

    public final void clearBooks() {
        books.clear();
        // The list is built after the clear, so it is always empty.
        notifyBooksReset(new ArrayList<Book>(books.values()));
    }

    @Override
    public final boolean hasBooks() {
        // Counts only books whose isPublic is false, so a public-only library reports no books.
        List<Book> booksAgenda = getPrivateBooks();
        return booksAgenda.size() > 0;
    }
    // Listeners
    @Override
    public final void addListener(Library.LibraryListener listener) {
        listeners.add(listener);
    }

    @Override
    public final void removeListener(Library.LibraryListener listener) {
        listeners.remove(listener);
    }

    private void notifyNameChanged(String profileName) {
        Iterator<LibraryListener> listenerIterator = listeners.iterator();
        while (listenerIterator.hasNext())
            listenerIterator.next().onNameChanged(profileName);
    }

    private void notifyShelfAdded(Shelf shelf, int shelfIndex) {
        Iterator<LibraryListener> listenerIterator = listeners.iterator();
        while (listenerIterator.hasNext())
            listenerIterator.next().onShelfAdded(shelfIndex);
    }

    private void notifyShelfRemoved(Shelf shelf, int shelfIndex) {
        Iterator<LibraryListener> listenerIterator = listeners.iterator();
        while (listenerIterator.hasNext())
            listenerIterator.next().onShelfRemoved(shelfIndex);
    }

    private void notifyBooksReset(List<Book> books) {
        Iterator<LibraryListener> listenerIterator = listeners.iterator();
        while (listenerIterator.hasNext())
            listenerIterator.next().onBooksReset();

    }

    private void notifyBookChanged(Book book) {
        Iterator<LibraryListener> listenerIterator = listeners.iterator();
        while (listenerIterator.hasNext())
            listenerIterator.next().onBookChanged(book);
    }

    private void notifyBookAdded(Book book, Shelf shelf, int index) {
        Iterator<LibraryListener> listenerIterator = listeners.iterator();
        while (listenerIterator.hasNext())
            listenerIterator.next().onBookAddedToShelf(shelf, index);
    }

    private void notifyBookRemoved(Book book, Shelf shelf, int index) {
        Iterator<LibraryListener> listenerIterator = listeners.iterator();
        while (listenerIterator.hasNext())
            listenerIterator.next().onBookRemovedFromShelf(shelf, index);
    }

    /**
     * Returns the books with an update available (see Book.isUpdateAvailable), sorted by title,
     * ignoring case.
     */
    public final List<Book> getBooksToUpdate() {
        List<Book> booksToUpdate = new ArrayList<Book>();
        Iterator<Book> bookIterator = books.values().iterator();
        while (bookIterator.hasNext()) {
            Book b = bookIterator.next();
            if(b.isUpdateAvailable())
                booksToUpdate.add(b);
        }

        Collections.sort(booksToUpdate, new TitleComparator());
        return booksToUpdate;
    }


    public final List<Book> getPrivateBooks() {
        // Sorts IDs through the map by the title of their book, ignoring case, then keeps only the
        // non-public books. A book with a null title makes the comparison throw.
        List<String> booksAgenda = new ArrayList<String>(books.keySet());
        Collections.sort(booksAgenda, new MapTitleComparator(books));
        List<Book> privateBooks = new ArrayList<Book>();
        Iterator<String> bookAgendaIterator = booksAgenda.iterator();
        while (bookAgendaIterator.hasNext()) {
            Book b = books.get(bookAgendaIterator.next());
            boolean isPublic = b.isPublic();
            if (!isPublic)
                privateBooks.add(b);
        }
        return privateBooks;
    }

    // Latest open date first, at most five books with a set date
    public final List<Book> getRecentBooks(int maxRecentBooks) {
        // Sorting by ascending open date and then reversing puts the latest date first. Every
        // entry is cast to LocalBook below, so another Book type throws.
        List<String> books = new ArrayList<String>(this.books.keySet());
        // DateComparator returns 0 for any pair that is not two LocalBooks, so those keep their
        // relative order under the stable sort.
        Collections.sort(books, new DateComparator(this.books));
        Collections.reverse(books);
        List<Book> recentBooks = new ArrayList<Book>();
        Iterator<String> bookIterator = books.iterator();
        while (bookIterator.hasNext()) {
            if (recentBooks.size() >= 5)
                break;

            String id = bookIterator.next();
            LocalBook localBook = (LocalBook) this.books.get(id);

            // An open date at or before the epoch counts as unset. Such books are skipped and do
            // not count toward the five.
            if (localBook.getLastOpenDate().getTime() > 0L)
                recentBooks.add(this.books.get(id));
        }

        return recentBooks;
    }

    public final List<Book> getPublicBooks() {
    	List<Book> publicBooks = new ArrayList<Book>();
        Iterator<Book> bookIterator = books.values().iterator();
        while (bookIterator.hasNext()) {
            Book b = bookIterator.next();
            if (b.isPublic())
            	publicBooks.add(b);
        }
        Collections.sort(publicBooks, new TitleComparator());
        return publicBooks;
    }

    public final Book findBook(String id) {
        // Linear scan comparing each book's getId with id. Returns null when no book matches.
        Iterator<Book> bookIterator = books.values().iterator();
        while (bookIterator.hasNext()) {
            Book book = bookIterator.next();
            if (TextUtils.equals(book.getId(), id))
                return book;
        }

        return null;
    }

    /**
     * The open date is what getRecentBooks orders by.
     */
    public final void setOpenDate(LocalBook book, Date date) {
        // saveBook persists the change and fires onBookChanged.
        book.setLastOpenDate(date);
        saveBook(book);
    }

    @Override
    public final void updateDownloadState(Book book, int downloadId, Book.DownloadStatus status, int progress, Date lastUpdate) {
        book.setDownloadId(downloadId);
        book.setDownloadStatus(status);
        book.setDownloadProgress(progress);
        // On success, the local update date takes the server update date, which marks the local
        // copy as current. Any other status resets both dates to the epoch. Example: a failed
        // download at 40 percent stores progress 40 with both dates at Date(0).
        if (status == Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL) {
            book.setDownloadDate(lastUpdate);
            book.setLastLocalUpdateDate(book.getLastServerUpdateDate());
        } else {
            book.setDownloadDate(new Date(0L));
            book.setLastLocalUpdateDate(new Date(0L));
        }

        // Download state is saved through the book repository, while saveBook uses the user book
        // repository.
        ServiceLocator.getBookRepository().updateBook(book);
        notifyBookChanged(book);
    }

    public final void saveBook(LocalBook book) {
        ServiceLocator.getUserBookRepository().saveUserBook(book);
        notifyBookChanged(book);
    }

    /**
     * Orders map keys by the open date of their books. If either book is not a LocalBook, the
     * pair compares as equal.
     */
    private final class DateComparator implements Comparator {
        private HashMap<String, Book> books;

        @Override
        public final int compare(Object o, Object p) {
            String s1 = (String) o;
            String s2 = (String) p;
            Book b1 = books.get(s1);
            Book b2 = books.get(s2);
            if ((b1 instanceof LocalBook) && (b2 instanceof LocalBook))
                return ((LocalBook) b1).getLastOpenDate().compareTo(((LocalBook) b2).getLastOpenDate());
            else
                return 0;
        }

        public DateComparator(HashMap<String, Book> books) {
            this.books = books;
        }

    }


    /**
     * Compares book IDs by the titles of their books in the map, ignoring case. An ID missing from
     * the map makes the comparison throw NullPointerException.
     */
    private final class MapTitleComparator implements Comparator {
        private HashMap<String, Book> books;

        @Override
        public final int compare(Object o, Object o2) {
            String s1 = (String)o;
            String s2 = (String)o2;
            Book book1 = books.get(s1);
            Book book2 = books.get(s2);
            return book1.getTitle().compareToIgnoreCase(book2.getTitle());
        }

        public MapTitleComparator(HashMap<String, Book> books) {
            this.books = books;
        }

    }

    /**
     * Compares Book objects directly by title, ignoring case. It sorts the lists built from the
     * map's values.
     */
    private final class TitleComparator implements Comparator {

        @Override
        public final int compare(Object o, Object o2) {
            Book book1 = (Book) o;
            Book book2 = (Book) o2;
            return book1.getTitle().compareToIgnoreCase(book2.getTitle());
        }

    }
}
