/*
 * Maps a user's collection (its owner, id and label) to and from a database row, with the owner
 * stored under the user_id column.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;

import fr.pelnodex.pubreader.data.entity.CollectionEntity;

public class CollectionEntityDatabaseMapper implements DatabaseMapper<CollectionEntity> {

    @Override
    public ContentValues toContentValues(CollectionEntity entity) {
        ContentValues values = new ContentValues();

        values.put("user_id", entity.getOwnerId());
        values.put("collection_id", entity.getCollectionId());
        values.put("collection_label", entity.getLabel());

        return values;
    }

    @Override
    public CollectionEntity fromCursor(Cursor c) {
        CollectionEntity entity = new CollectionEntity();

        // The owner id comes from user_id, mirroring the write side. The cursor must supply all
        // three columns.
        entity.setOwnerId(c.getString(c.getColumnIndex("user_id")));
        entity.setCollectionId(c.getString(c.getColumnIndex("collection_id")));
        entity.setLabel(c.getString(c.getColumnIndex("collection_label")));

        return entity;
    }
}
