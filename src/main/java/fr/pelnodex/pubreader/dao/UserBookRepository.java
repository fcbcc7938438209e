/*
 * Storage of a user's local books. Implementations provide four methods to list, look up, save and
 * time-stamp books. Every default method is an alias that forwards to getUserBooks, getUserBook or
 * saveUserBook, so callers using any alias get the same behaviour.
 */
package fr.pelnodex.pubreader.dao;

import java.util.List;

public interface UserBookRepository {

    /**
     * Find all books of the given user.
     *
     * @return list of the user's books.
     */
    List<fr.pelnodex.pubreader.domain.model.LocalBook> getUserBooks(String userId);

    fr.pelnodex.pubreader.domain.model.LocalBook getUserBook(String bookId, String userId);

    boolean saveUserBook(fr.pelnodex.pubreader.domain.model.LocalBook userBook);

    /**
     * The sync time of one book; the unit and the value for an unknown book are up to the
     * implementation.
     */
    long getSyncTimestamp(String bookId);

    default List<fr.pelnodex.pubreader.domain.model.LocalBook> getBooksForUser(String userId) {
        return getUserBooks(userId);
    }

    default fr.pelnodex.pubreader.domain.model.LocalBook findBook(String bookId, String userId) {
        return getUserBook(bookId, userId);
    }

    default fr.pelnodex.pubreader.domain.model.LocalBook getLocalBook(String bookId, String userId) {
        return getUserBook(bookId, userId);
    }

    default fr.pelnodex.pubreader.domain.model.LocalBook getBookForUser(String bookId, String userId) {
        return getUserBook(bookId, userId);
    }

    /**
     * save, update and saveLocalBook all forward to saveUserBook, so inserting and updating go
     * through one method.
     */
    default boolean save(fr.pelnodex.pubreader.domain.model.LocalBook book) {
        return saveUserBook(book);
    }

    default boolean update(fr.pelnodex.pubreader.domain.model.LocalBook book) {
        return saveUserBook(book);
    }

    default boolean saveLocalBook(fr.pelnodex.pubreader.domain.model.LocalBook book) {
        return saveUserBook(book);
    }
}
