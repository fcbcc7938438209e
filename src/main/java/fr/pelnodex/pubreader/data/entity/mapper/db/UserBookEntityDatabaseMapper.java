/*
 * Maps a user's copy of a book. The per-user fields (expiry, last page, download limit and count,
 * local file path) go to and from their own columns. fromCursor also fills the shared book fields
 * by running BookEntityDatabaseMapper over the same cursor, so the read side expects a cursor
 * holding both user-book and book columns. Writing stores only the per-user columns plus the two
 * ids, so the book's own fields are not part of this row.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;

import fr.pelnodex.pubreader.data.entity.BookEntity;
import fr.pelnodex.pubreader.data.entity.UserBookEntity;

import java.util.Date;

public class UserBookEntityDatabaseMapper implements DatabaseMapper<UserBookEntity> {

    private static final String TAG = UserBookEntityDatabaseMapper.class.getSimpleName();


    @Override
    public ContentValues toContentValues(UserBookEntity entity) {
        ContentValues values = new ContentValues();
        values.put("book_id", entity.getBookId());
        values.put("user_id", entity.getOwnerId());
        // The expiration and last open dates must be non-null here.
        values.put("book_expiration_date", entity.getExpirationDate().getTime());
        values.put("book_last_open_page", entity.getLastOpenPageData());
        values.put("book_last_open_date", entity.getLastOpenDate().getTime());
        // Association is written as 1 or 0 and read back as true for any value above zero.
        values.put("book_is_associated", entity.isAssociated() ? 1 : 0);
        values.put("book_number_limit", entity.getDownloadLimit());
        values.put("book_number_download", entity.getDownloadCount());
        values.put("book_epub_local_url", entity.getEpubLocalUrl());
        return values;
    }

    @Override
    public UserBookEntity fromCursor(Cursor c) {
        UserBookEntity entity = new UserBookEntity();

        entity.setBookId(c.getString(c.getColumnIndex("book_id")));
        entity.setOwnerId(c.getString(c.getColumnIndex("user_id")));
        entity.setLastOpenPageData(c.getString(c.getColumnIndex("book_last_open_page")));
        entity.setLastOpenDate(new Date(c.getLong(c.getColumnIndex("book_last_open_date"))));
        entity.setExpirationDate(new Date(c.getLong(c.getColumnIndex("book_expiration_date"))));
        entity.setIsAssociated(c.getInt(c.getColumnIndex("book_is_associated")) > 0);
        entity.setDownloadLimit(c.getInt(c.getColumnIndex("book_number_limit")));
        entity.setDownloadCount(c.getInt(c.getColumnIndex("book_number_download")));
        entity.setEpubLocalUrl(c.getString(c.getColumnIndex("book_epub_local_url")));

        // The book mapper decodes the shared columns from the same row, so the cursor must contain
        // every book column it reads, not only the user-book ones.
        BookEntity bookEntity = new BookEntityDatabaseMapper().fromCursor(c);

        // Each book field is copied across one by one, so a field added to BookEntity must also be
        // added here to reach the user-book entity. The book id is not copied again, having been
        // set above.
        entity.setTitle(bookEntity.getTitle());
        entity.setStorageFormatVersion(bookEntity.getStorageFormatVersion());
        entity.setLastLocalUpdateDate(bookEntity.getLastLocalUpdateDate());
        entity.setLastServerUpdateDate(bookEntity.getLastServerUpdateDate());
        entity.setLastLocalIndexDate(bookEntity.getLastLocalIndexDate());
        entity.setLastServerIndexDate(bookEntity.getLastServerIndexDate());
        entity.setIsPublic(bookEntity.isPublic());
        entity.setEpubUrl(bookEntity.getEpubUrl());
        entity.setDownloadId(bookEntity.getDownloadId());
        entity.setDownloadDate(bookEntity.getDownloadDate());
        entity.setCreationDate(bookEntity.getCreationDate());
        entity.setIsbn(bookEntity.getIsbn());
        entity.setSize(bookEntity.getSize());

        return entity;
    }
}
