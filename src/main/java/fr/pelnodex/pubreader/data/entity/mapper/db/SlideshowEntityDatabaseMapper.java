/*
 * Maps a slideshow to and from a database row. The slideshow id is not written, and is read back
 * from the _id column. The modification date goes in as epoch milliseconds and is rebuilt as a
 * Date.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import fr.pelnodex.pubreader.data.entity.SlideshowEntity;

import java.util.Date;

public class SlideshowEntityDatabaseMapper implements DatabaseMapper<SlideshowEntity> {

    @Override
    public ContentValues toContentValues(SlideshowEntity entity) {
        ContentValues values = new ContentValues();

        values.put("user_id", entity.getUserId());
        values.put("book_id", entity.getBookId());
        values.put("slideshow_server_id", entity.getServerId());
        // Deleted is stored as 1 or 0, and on read only 1 counts as deleted.
        values.put("deleted", entity.isDeleted() ? 1 : 0);
        values.put("name", entity.getName());
        // The modification date must be non-null because getTime is called on it.
        values.put("modification_date", entity.getModificationDate().getTime());

        return values;
    }

    @Override
    public SlideshowEntity fromCursor(Cursor c) {
        SlideshowEntity entity = new SlideshowEntity();

        entity.setUserId(c.getString(c.getColumnIndex("user_id")));
        entity.setBookId(c.getString(c.getColumnIndex("book_id")));
        entity.setServerId(c.getString(c.getColumnIndex("slideshow_server_id")));
        entity.setDeleted(c.getInt(c.getColumnIndex("deleted")) == 1);
        // The id comes from _id, which the query must select.
        entity.setSlideshowId(c.getString(c.getColumnIndex(BaseColumns._ID)));
        entity.setName(c.getString(c.getColumnIndex("name")));
        entity.setModificationDate(new Date(c.getLong(c.getColumnIndex("modification_date"))));

        return entity;
    }
}
