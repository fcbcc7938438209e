/*
 * Maps a user's id, username and password to and from a database row under user_-prefixed column
 * names.
 */
package fr.pelnodex.pubreader.data.entity.mapper.db;

import android.content.ContentValues;
import android.database.Cursor;

import fr.pelnodex.pubreader.data.entity.UserEntity;

public class UserEntityDatabaseMapper implements DatabaseMapper<UserEntity> {

    @Override
    public ContentValues toContentValues(UserEntity entity) {
        ContentValues values = new ContentValues();
        values.put("user_id", entity.getUserId());
        values.put("user_username", entity.getUsername());
        values.put("user_password", entity.getPassword());
        return values;
    }

    @Override
    public UserEntity fromCursor(Cursor c) {
        UserEntity entity = new UserEntity();
        // The cursor must supply all three columns, and the password text is read back in the same
        // form it was written.
        entity.setUserId(c.getString(c.getColumnIndex("user_id")));
        entity.setUsername(c.getString(c.getColumnIndex("user_username")));
        entity.setPassword(c.getString(c.getColumnIndex("user_password")));
        return entity;
    }

}
