/*
 * Maps a slide to and from a database row. The slide's own id is not written by toContentValues
 * and is read back from the standard _id column. The deleted flag is written as a boolean and
 * counts as true on read only when it equals 1.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import fr.pelnodex.pubreader.data.entity.SlideEntity;

public class SlideEntityDatabaseMapper implements DatabaseMapper<SlideEntity> {

    @Override
    public ContentValues toContentValues(SlideEntity entity) {
        ContentValues values = new ContentValues();

        values.put("slideshow_id", entity.getSlideshowId());
        values.put("slide_server_id", entity.getServerId());
        values.put("modified_at", entity.getModificationDate());
        values.put("name", entity.getName());
        values.put("type", entity.getType());
        values.put("sous_type", entity.getSubType());
        values.put("idref", entity.getIdref());
        values.put("slide_href", entity.getHref());
        values.put("url", entity.getUrl());
        values.put("position", entity.getPosition());
        // The boolean is stored as 1 or 0, and the read side treats only 1 as deleted.
        values.put("deleted", entity.isDeleted());

        return values;
    }

    @Override
    public SlideEntity fromCursor(Cursor c) {
        SlideEntity entity = new SlideEntity();

        entity.setSlideshowId(c.getString(c.getColumnIndex("slideshow_id")));
        // _id is read as text and stored as the slide id, so the query must select _id for this
        // lookup to work.
        entity.setSlideId(c.getString(c.getColumnIndex(BaseColumns._ID)));
        entity.setServerId(c.getString(c.getColumnIndex("slide_server_id")));
        entity.setModificationDate(c.getLong(c.getColumnIndex("modified_at")));
        entity.setName(c.getString(c.getColumnIndex("name")));
        entity.setType(c.getString(c.getColumnIndex("type")));
        entity.setSubType(c.getString(c.getColumnIndex("sous_type")));
        entity.setIdref(c.getString(c.getColumnIndex("idref")));
        entity.setHref(c.getString(c.getColumnIndex("slide_href")));
        entity.setUrl(c.getString(c.getColumnIndex("url")));
        entity.setPosition(c.getInt(c.getColumnIndex("position")));
        // Any value other than 1 reads back as not deleted.
        entity.setDeleted(c.getInt(c.getColumnIndex("deleted")) == 1);

        return entity;
    }
}
