package fr.pelnodex.pubreader.dao;

import java.util.Collection;
import java.util.List;

public interface BookDao {

    /**
     * Find all books associated with the given id.
     *
     * @return list of books.
     */
    List<fr.pelnodex.pubreader.domain.model.Book> getBooksByFolder(String folderId);

    fr.pelnodex.pubreader.domain.model.Book getBook(String bookId);

    Collection<fr.pelnodex.pubreader.domain.model.Book> getAllBooks();

    boolean addBook(fr.pelnodex.pubreader.domain.model.Book book);

    boolean removeBook(fr.pelnodex.pubreader.domain.model.Book book);
}
