/*
 * Declares book storage: list all books or those with one ISBN, insert, update, and fetch one by
 * id.
 */
package fr.pelnodex.pubreader.data.dao;

import fr.pelnodex.pubreader.data.entity.BookEntity;

import java.util.List;

public interface BookDao {

    List<BookEntity> listBooks();

    List<BookEntity> listBooksByIsbn(String isbn);

    boolean insertBook(BookEntity book);

    boolean updateBook(BookEntity book);

    BookEntity getBook(String bookId);

}
