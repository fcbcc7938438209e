/*
 * Reads and writes per-user book records (LocalBook) through a UserBookDao obtained from the
 * DaoFactory on each call, converting them with UserBookEntityDataMapper. getSyncTimestamp skips
 * the mapper and returns the DAO's value directly.
 */
package fr.pelnodex.pubreader.data.local;

import fr.pelnodex.pubreader.dao.UserBookRepository;
import fr.pelnodex.pubreader.data.dao.DaoFactory;
import fr.pelnodex.pubreader.data.entity.mapper.data.UserBookEntityDataMapper;
import fr.pelnodex.pubreader.domain.model.LocalBook;

import java.util.List;

public class UserBookDataRepository implements UserBookRepository {
    private static final String TAG = "f";
    private static UserBookDataRepository instance = null;

    private final DaoFactory database;
    private final UserBookEntityDataMapper mapper;

    /**
     * Singleton
     */
    public static synchronized UserBookDataRepository getInstance(final DaoFactory database, final UserBookEntityDataMapper mapper) {
        // The first call fixes the factory and mapper; arguments passed on later calls are
        // ignored.
        if (instance == null) {
            instance = new UserBookDataRepository(database, mapper);
        }
        return instance;
    }

    /**
     * Private Constructor (Singleton)
     */
    private UserBookDataRepository(DaoFactory database, UserBookEntityDataMapper mapper) {
        if (database == null || mapper == null)
            throw new IllegalArgumentException("Invalid null parameters in constructor!!!");
        this.database = database;
        this.mapper = mapper;
    }

    @Override
    public LocalBook getUserBook(String id, String userId) {
        fr.pelnodex.pubreader.data.dao.UserBookDao dao = this.database.create();
        // The lookup is keyed on both id and userId; neither is passed on its own.
        return this.mapper.transform(dao.getUserBook(id, userId));
    }

    @Override
    public List<LocalBook> getUserBooks(String userId) {
        fr.pelnodex.pubreader.data.dao.UserBookDao dao = this.database.create();
        // Lists the records of the given user, each mapped to LocalBook.
        return this.mapper.transform(dao.listUserBooks(userId));
    }

    @Override
    public boolean saveUserBook(LocalBook userBook) {
        // Saving goes through updateUserBook rather than an insert call, and returns the DAO's
        // boolean.
        return this.database.create().updateUserBook(this.mapper.transformToEntity(userBook));
    }

    @Override
    public long getSyncTimestamp(String bookId) {
        // Takes only a book id, with no user, and returns the DAO's last-modified value without
        // mapping it.
        return this.database.create().getLastModifiedAt(bookId);
    }

}
