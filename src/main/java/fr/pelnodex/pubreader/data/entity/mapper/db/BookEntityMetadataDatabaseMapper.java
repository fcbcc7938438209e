/*
 * Maps one metadata entry of a book, a key and value tied to a book id, to and from a database
 * row. Each entry is its own row, so a book with three keys takes three rows that share the same
 * book_id.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;

import fr.pelnodex.pubreader.data.entity.BookEntity;

public class BookEntityMetadataDatabaseMapper implements DatabaseMapper<BookEntity.Metadata> {

    private static final String TAG = BookEntityMetadataDatabaseMapper.class.getSimpleName();

    public BookEntityMetadataDatabaseMapper() {
    }

    @Override
    public ContentValues toContentValues(BookEntity.Metadata value) {
        ContentValues values = new ContentValues();
        values.put("book_id", value.getBookId());
        values.put("metadata_key", value.getKey());
        values.put("metadata_value", value.getValue());
        return values;
    }

    @Override
    public BookEntity.Metadata fromCursor(Cursor c) {
        BookEntity.Metadata metadata = new BookEntity.Metadata();
        // Reads the row at the cursor's current position, so the cursor must include all three
        // columns.
        metadata.setBookId(c.getString(c.getColumnIndex("book_id")));
        metadata.setKey(c.getString(c.getColumnIndex("metadata_key")));
        metadata.setValue(c.getString(c.getColumnIndex("metadata_value")));
        return metadata;
    }

}
