package fr.pelnodex.pubreader.dao;

import java.util.List;

public interface FolderDao {

    /**
     * Find all books of the given user.
     *
     * @return list of the user's books.
     */
    List<fr.pelnodex.pubreader.domain.model.LocalBook> getFoldersByParent(String userId);

    fr.pelnodex.pubreader.domain.model.LocalBook getFolder(String bookId, String userId);

    boolean saveFolder(fr.pelnodex.pubreader.domain.model.LocalBook folder);

    long getSyncTimestamp(String userId);

    default List<fr.pelnodex.pubreader.domain.model.LocalBook> getBooksForUser(String userId) {
        return getFoldersByParent(userId);
    }

    default fr.pelnodex.pubreader.domain.model.LocalBook findBook(String bookId, String userId) {
        return getFolder(bookId, userId);
    }

    default fr.pelnodex.pubreader.domain.model.LocalBook getLocalBook(String bookId, String userId) {
        return getFolder(bookId, userId);
    }

    default fr.pelnodex.pubreader.domain.model.LocalBook getUserBook(String bookId, String userId) {
        return getFolder(bookId, userId);
    }

    default fr.pelnodex.pubreader.domain.model.LocalBook getBookForUser(String bookId, String userId) {
        return getFolder(bookId, userId);
    }

    default boolean save(fr.pelnodex.pubreader.domain.model.LocalBook book) {
        return saveFolder(book);
    }

    default boolean update(fr.pelnodex.pubreader.domain.model.LocalBook book) {
        return saveFolder(book);
    }

    default boolean saveLocalBook(fr.pelnodex.pubreader.domain.model.LocalBook book) {
        return saveFolder(book);
    }
}
