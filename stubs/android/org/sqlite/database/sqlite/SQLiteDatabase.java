// Stand-in for the sqlite.org Android bindings (org.sqlite.database), which no registry serves: hands each call on to android.database.sqlite.
package org.sqlite.database.sqlite;

import android.database.Cursor;

public final class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase database;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens an existing database file, read-only when readOnly is true.
     */
    public static SQLiteDatabase openDatabase(String path, android.database.sqlite.SQLiteDatabase.CursorFactory factory,
                                              boolean readOnly) {
        try {
            // The bindings take int open flags like android.database.sqlite, not a boolean, and
            // open files with their own bundled SQLite, not the platform's.
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory,
                readOnly ? android.database.sqlite.SQLiteDatabase.OPEN_READONLY
                         : android.database.sqlite.SQLiteDatabase.OPEN_READWRITE));
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return database.rawQuery(sql, selectionArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e);
        }
    }

    public void close() {
        try {
            database.close();
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e);
        }
    }
}
