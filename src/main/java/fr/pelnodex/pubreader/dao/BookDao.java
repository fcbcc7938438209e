/*
 * Declares book storage: lookup by id or ISBN, listing, adding and updating. The default methods
 * forward to getBook and updateBook and return their results unchanged.
 */
package fr.pelnodex.pubreader.dao;

import java.util.Collection;
import java.util.List;

public interface BookDao {

    /**
     * Find all books with the given isbn.
     *
     * @return list of books.
     */
    List<fr.pelnodex.pubreader.domain.model.Book> getBooksByIsbn(String isbn);

    fr.pelnodex.pubreader.domain.model.Book getBook(String bookId);

    Collection<fr.pelnodex.pubreader.domain.model.Book> getAllBooks();

    boolean addBook(fr.pelnodex.pubreader.domain.model.Book book);

    boolean updateBook(fr.pelnodex.pubreader.domain.model.Book book);

    /**
     * This forwards to getBook with the same id.
     */
    default fr.pelnodex.pubreader.domain.model.Book findBook(String bookId) {
        return getBook(bookId);
    }

    default boolean update(fr.pelnodex.pubreader.domain.model.Book book) {
        return updateBook(book);
    }
}
