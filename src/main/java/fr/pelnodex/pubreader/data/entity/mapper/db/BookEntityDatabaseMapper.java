/*
 * Maps a book between a ContentValues row and a BookEntity read from a Cursor. Every date field is
 * stored as epoch milliseconds and rebuilt as a Date. The public flag is written as a boolean and
 * read back as an int greater than zero. The GUID column is written here but not read back in
 * fromCursor.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;

import fr.pelnodex.pubreader.data.entity.BookEntity;

import java.util.Date;

public class BookEntityDatabaseMapper implements DatabaseMapper<BookEntity> {

    private static final String TAG = BookEntityDatabaseMapper.class.getSimpleName();

    public BookEntityDatabaseMapper() {
    }


    @Override
    public ContentValues toContentValues(BookEntity entity) {
        ContentValues values = new ContentValues();
        values.put("book_id", entity.getBookId());
        values.put("book_isbn", entity.getIsbn());
        values.put("book_title", entity.getTitle());
        // All six dates must be non-null, as getTime is called on each.
        values.put("book_creation_date", entity.getCreationDate().getTime());
        values.put("book_last_server_update_date", entity.getLastServerUpdateDate().getTime());
        values.put("book_last_local_update_date", entity.getLastLocalUpdateDate().getTime());
        values.put("book_last_server_index_date", entity.getLastServerIndexDate().getTime());
        values.put("book_last_local_index_date", entity.getLastLocalIndexDate().getTime());
        values.put("book_download_date", entity.getDownloadDate().getTime());
        values.put("book_epub_url", entity.getEpubUrl());
        values.put("book_download_id", entity.getDownloadId());
        // The boolean lands in SQLite as 1 or 0, which the read side turns back into a flag with a
        // greater-than-zero test.
        values.put("book_public", entity.isPublic());
        values.put("book_storage_format_version", entity.getStorageFormatVersion());
        values.put("book_guid", "");     // We put an empty GUID instead of null.
        values.put("book_size", entity.getSize());
        return values;
    }

    @Override
    public BookEntity fromCursor(Cursor c) {
        BookEntity entity = new BookEntity();
        // The cursor must include every column read here. UserBookEntityDatabaseMapper also calls
        // this method on its own cursor, so these column names must exist in that query too.
        entity.setBookId(c.getString(c.getColumnIndex("book_id")));
        entity.setIsbn(c.getString(c.getColumnIndex("book_isbn")));
        entity.setTitle(c.getString(c.getColumnIndex("book_title")));
        entity.setCreationDate(new Date(c.getLong(c.getColumnIndex("book_creation_date"))));
        entity.setLastServerUpdateDate(new Date(c.getLong(c.getColumnIndex("book_last_server_update_date"))));
        entity.setLastLocalUpdateDate(new Date(c.getLong(c.getColumnIndex("book_last_local_update_date"))));
        entity.setLastServerIndexDate(new Date(c.getLong(c.getColumnIndex("book_last_server_index_date"))));
        entity.setLastLocalIndexDate(new Date(c.getLong(c.getColumnIndex("book_last_local_index_date"))));
        entity.setDownloadDate(new Date(c.getLong(c.getColumnIndex("book_download_date"))));
        entity.setEpubUrl(c.getString(c.getColumnIndex("book_epub_url")));
        entity.setDownloadId(c.getInt(c.getColumnIndex("book_download_id")));
        entity.setIsPublic(c.getInt(c.getColumnIndex("book_public")) > 0);
        entity.setStorageFormatVersion(c.getInt(c.getColumnIndex("book_storage_format_version")));
        // Size is read with getInt, so on read it is limited to the int range.
        entity.setSize(c.getInt(c.getColumnIndex("book_size")));
        return entity;
    }

}
