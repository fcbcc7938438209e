/*
 * Holds a non-null Android context and builds the database-backed LibraryDao from it; each
 * create() call returns a new SqliteLibraryDao.
 */
package fr.pelnodex.pubreader.data.dao;

import android.content.Context;

public final class DaoFactory {

    //=== attributes =================================================================================

    private final Context context;

    //=== constructor ================================================================================

    public DaoFactory(Context context) {
        // A null context fails here, at construction, instead of later inside create().
        if (context == null) {
            throw new IllegalArgumentException("Constructor parameters cannot be null!!!");
        }
        this.context = context;
    }

    //=== public methods =============================================================================

    public final LibraryDao create() {
        return new SqliteLibraryDao(context);
    }
}
