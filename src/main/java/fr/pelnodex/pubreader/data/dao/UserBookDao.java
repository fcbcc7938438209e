package fr.pelnodex.pubreader.data.dao;

import fr.pelnodex.pubreader.data.entity.UserBookEntity;

import java.util.List;

public interface UserBookDao {

    boolean updateUserBook(UserBookEntity userBook);

    UserBookEntity getUserBook(String bookId, String userId);

    List<UserBookEntity> listUserBooks(String userId);

    /**
     * Latest modified_at for the book, read through the modification subquery. 0 is the fallback.
     */
    long getLastModifiedAt(String bookId);

}
