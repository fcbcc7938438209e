/*
 * Maps between Book models and the data-layer book DAO. Reads fetch entities through a DAO from
 * DaoFactory and convert them with BookEntityDataMapper. addBook and updateBook convert the model
 * to an entity first and return the DAO's success flag. One instance is shared through
 * getInstance, and its factory and mapper stay fixed after the first call.
 */
package fr.pelnodex.pubreader.data.local;

import fr.pelnodex.pubreader.dao.BookDao;
import fr.pelnodex.pubreader.data.dao.DaoFactory;
import fr.pelnodex.pubreader.data.entity.mapper.data.BookEntityDataMapper;
import fr.pelnodex.pubreader.domain.model.Book;

import java.util.Collection;
import java.util.List;

public class BookDataRepository implements BookDao {
    private static final String TAG = "c";
    private static BookDataRepository instance = null;

    private final DaoFactory database;
    private final BookEntityDataMapper mapper;

    /**
     * Singleton
     */
    public static synchronized BookDataRepository getInstance(final DaoFactory database,
                                                             final BookEntityDataMapper mapper) {
        // Later calls ignore their arguments, so the first caller's factory and mapper are the
        // ones kept.
        if (instance == null) {
            instance = new BookDataRepository(database, mapper);
        }
        return instance;
    }

    /**
     * Constructor
     */
    private BookDataRepository(DaoFactory database, BookEntityDataMapper mapper) {
        if (database == null || mapper == null) {
            throw new IllegalArgumentException("Invalid null parameters in constructor!!!");
        }
        this.database = database;
        this.mapper = mapper;
    }

    @Override
    public Book getBook(String id) {
        fr.pelnodex.pubreader.data.dao.BookDao bookDao = this.database.create();
        return this.mapper.transform(bookDao.getBook(id));
    }

    @Override
    public Collection<Book> getAllBooks() {
        fr.pelnodex.pubreader.data.dao.BookDao bookDao = this.database.create();
        return this.mapper.transform(bookDao.listBooks());
    }

    @Override
    public List<Book> getBooksByIsbn(String isbn) {
        fr.pelnodex.pubreader.data.dao.BookDao bookDao = this.database.create();
        // The ISBN is not treated as unique: the DAO's list of matches is mapped as a whole.
        return this.mapper.transform(bookDao.listBooksByIsbn(isbn));
    }

    @Override
    public boolean addBook(Book book) {
        // The book is converted to an entity before the insert; the boolean returned is the DAO's
        // own result.
        return this.database.create().insertBook(this.mapper.transformToEntity(book));
    }

    @Override
    public boolean updateBook(Book book) {
        return this.database.create().updateBook(this.mapper.transformToEntity(book));
    }

}
