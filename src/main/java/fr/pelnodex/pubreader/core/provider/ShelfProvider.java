/*
 * Registers a content provider that rejects every data operation. query, insert, update, delete
 * and getType each throw UnsupportedOperationException for any URI. onCreate reports success, so
 * the provider still loads. It holds no state.
 */
package fr.pelnodex.pubreader.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;


//~--- classes ----------------------------------------------------------------

public class ShelfProvider extends ContentProvider {
    private static final String TAG = "ShelfProvider";

    //~--- methods ------------------------------------------------------------

    @Override
    public String getType(Uri uri) {
        // Because this throws for every URI, no MIME type is ever reported to callers.
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    @Override
    public boolean onCreate() {
        // Returning true tells the system the provider started; nothing is set up here.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] proj, String selection, String[] args, String orderBy) {
        // Any query fails with this exception, whatever the projection, selection or sort order.
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        new StringBuilder("insert(uri=").append(uri).append(", values=").append(values.toString()).append(")");
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        new StringBuilder("update(uri=").append(uri).append(", values=").append(values.toString()).append(")");
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is ever deleted; the selection arguments are not read.
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }
}
