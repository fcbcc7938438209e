/*
 * Writes a user and one of their books the way the sync does, through SqliteLibraryDao, then reads
 * and updates them through the user, book and user-book repositories. The repositories all share
 * one DaoFactory, so they see the rows the DAO wrote. The test also checks how entity fields map
 * onto the domain models. It ends by deleting the user-book row through the DAO and checking that
 * the repository no longer finds it.
 */
package fr.pelnodex.pubreader.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import fr.pelnodex.pubreader.dao.BookDao;
import fr.pelnodex.pubreader.dao.UserRepository;
import fr.pelnodex.pubreader.dao.UserBookRepository;
import fr.pelnodex.pubreader.data.dao.DaoFactory;
import fr.pelnodex.pubreader.data.dao.SqliteLibraryDao;
import fr.pelnodex.pubreader.data.entity.UserBookEntity;
import fr.pelnodex.pubreader.data.entity.UserEntity;
import fr.pelnodex.pubreader.data.entity.mapper.data.BookEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.UserBookEntityDataMapper;
import fr.pelnodex.pubreader.data.entity.mapper.data.UserEntityDataMapper;
import fr.pelnodex.pubreader.data.local.BookDataRepository;
import fr.pelnodex.pubreader.data.local.UserBookDataRepository;
import fr.pelnodex.pubreader.data.local.UserDataRepository;
import fr.pelnodex.pubreader.domain.model.UserAccount;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.LocalBook;
import fr.pelnodex.pubreader.testing.Persistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RepositoryRoundTripTest {

    /**
     * Used as user id, username and owner id, so every lookup by user joins on the same value.
     */
    private static final String USER = "reader";
    /**
     * The same string is used as book id and ISBN, so lookups by id and by ISBN reach the same
     * row.
     */
    private static final String BOOK = "9782000000001";

    private Context context;
    private UserRepository users;
    private BookDao books;
    private UserBookRepository userBooks;

    /**
     * The repositories are built after Persistence.reset, so they open the reset store rather than
     * rows left by an earlier test.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Persistence.reset();
        DaoFactory daoFactory = new DaoFactory(context);
        users = UserDataRepository.getInstance(daoFactory, new UserEntityDataMapper());
        books = BookDataRepository.getInstance(daoFactory, new BookEntityDataMapper());
        userBooks = UserBookDataRepository.getInstance(daoFactory, new UserBookEntityDataMapper());
    }

    /** The sync stores the user and the server's books with their metadata and rights. */
    private void storeAsTheSyncDoes() {
        // The book, its metadata and the user-book link are inserted separately, book first. Each
        // insert must succeed, or the reads in the test would fail for the wrong reason.
        SqliteLibraryDao dao = new SqliteLibraryDao(context);
        UserEntity user = new UserEntity();
        user.setUserId(USER);
        user.setUsername(USER);
        user.setPassword("hash");
        assertTrue(dao.insertUser(user));
        UserBookEntity userBook = new UserBookEntity();
        userBook.setBookId(BOOK);
        userBook.setIsbn(BOOK);
        userBook.setTitle("Le livre");
        userBook.setEpubUrl("http://127.0.0.1/books/" + BOOK + "/book.epub");
        userBook.addMetadata("author", "Hugo");
        userBook.setOwnerId(USER);
        // The test asserts that the download limit 3 and download count 1 come back as LocalBook
        // total pages and current page, so this pins that mapping.
        userBook.setDownloadLimit(3);
        userBook.setDownloadCount(1);
        // This expiration value reads back as the LocalBook's last sync date in the test.
        userBook.setExpirationDate(new Date(2000000000000L));
        assertTrue(dao.insertBook(userBook));
        assertTrue(dao.insertBookMetadata(userBook));
        assertTrue(dao.insertUserBook(userBook));
    }

    @Test
    public void usersBooksAndUserBooksRoundTrip() {
        storeAsTheSyncDoes();

        List<UserAccount> accounts = users.getAllUsers();
        assertEquals(1, accounts.size());
        // The lookup uses "READER" while the stored name is "reader", so the test requires login
        // lookup to ignore case.
        assertEquals(USER, users.getUserByLogin("READER").getUsername());

        Book book = books.getBook(BOOK);
        assertEquals("Le livre", book.getTitle());
        assertEquals("Hugo", book.findMetadatas("author").get(0).getValue());
        // No cover URL was stored. The repository derives it from the EPUB URL by swapping the
        // file name, so ".../books/9782000000001/book.epub" gives
        // ".../books/9782000000001/cover.jpg".
        assertEquals("http://127.0.0.1/books/" + BOOK + "/cover.jpg", book.getCoverUrl());
        book.setTitle("Le livre, 2e édition");
        book.setDownloadDate(new Date(5000L));
        assertTrue(books.updateBook(book));
        // The update has to be visible through the ISBN query as well, not only through getBook.
        assertEquals("Le livre, 2e édition", books.getBooksByIsbn(BOOK).get(0).getTitle());
        assertEquals(5000L, books.getBook(BOOK).getDownloadDate().getTime());

        // The row is looked up by book id and then owner id.
        LocalBook userBook = userBooks.getUserBook(BOOK, USER);
        assertEquals(3, userBook.getTotalPages());
        assertEquals(1, userBook.getCurrentPage());
        assertEquals(2000000000000L, userBook.getLastSyncDate().getTime());
        assertFalse(userBook.isPinned());
        userBook.setPinned(true);
        userBook.setCurrentPage(2);
        // The page data is stored and returned as an opaque string, escaped quotes included.
        userBook.setLastOpenPageData("{\"idref\":\"chapter3\"}");
        assertTrue(userBooks.saveUserBook(userBook));
        LocalBook saved = userBooks.getUserBooks(USER).get(0);
        assertTrue(saved.isPinned());
        assertEquals(2, saved.getCurrentPage());
        assertEquals("{\"idref\":\"chapter3\"}", saved.getLastOpenPageData());
        // Metadata written by the sync is still attached after the user book is saved.
        assertEquals("Hugo", saved.findMetadatas("author").get(0).getValue());

        // The delete goes straight through the DAO, and the repository must then return null
        // rather than a stale object.
        assertTrue(new SqliteLibraryDao(context).deleteUserBook(BOOK, USER));
        assertNull(userBooks.getUserBook(BOOK, USER));
    }
}
