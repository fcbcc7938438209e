/*
 * Turns an entity into ContentValues for a table write, and rebuilds it from the cursor's current
 * row.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps an entity to the column values of its table and reads it back from a cursor row.
 */
public interface DatabaseMapper<T> {

    ContentValues toContentValues(T entity);

    T fromCursor(Cursor cursor);
}
