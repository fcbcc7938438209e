/*
 * Maps an ad between an Android ContentValues row and an AdEntity read from a Cursor, using the
 * same seven column names in both directions. Dates are stored as epoch milliseconds and rebuilt
 * as Date objects on read.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;

import fr.pelnodex.pubreader.data.entity.AdEntity;

import java.util.Date;

public class AdEntityDatabaseMapper implements DatabaseMapper<AdEntity> {

    @Override
    public ContentValues toContentValues(AdEntity entity) {
        ContentValues values = new ContentValues();
        values.put("ad_id", entity.getId());
        values.put("position", entity.getPosition());
        // The display duration is written to the duration column and read back through
        // setDuration.
        values.put("duration", entity.getDisplayDuration());
        values.put("target_url", entity.getTargetUrl());
        values.put("image_url", entity.getImageUrl());
        // Both dates must be non-null, since getTime is called on each.
        values.put("last_modified", entity.getLastUpdateDate().getTime());
        values.put("image_last_modified", entity.getImageLastUpdateDate().getTime());
        return values;
    }

    @Override
    public AdEntity fromCursor(Cursor c) {
        AdEntity entity = new AdEntity();
        // The cursor must already sit on a row and include every column read below, because
        // getColumnIndex gives -1 for an absent column.
        entity.setId(c.getString(c.getColumnIndex("ad_id")));
        entity.setPosition(c.getInt(c.getColumnIndex("position")));
        entity.setDuration(c.getInt(c.getColumnIndex("duration")));
        entity.setTargetUrl(c.getString(c.getColumnIndex("target_url")));
        entity.setImageUrl(c.getString(c.getColumnIndex("image_url")));
        entity.setLastUpdateDate(new Date(c.getLong(c.getColumnIndex("last_modified"))));
        entity.setImageLastUpdateDate(new Date(c.getLong(c.getColumnIndex("image_last_modified"))));
        return entity;
    }
}
