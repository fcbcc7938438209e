/*
 * Owns the SQLite file shelf.db, which holds users, books, per-user book state, collections,
 * annotations, ads and slideshows, and hands out one process-wide helper through getInstance.
 * onCreate builds the schema at version 36 in one pass. onUpgrade brings an older file forward by
 * running each versioned block whose number exceeds the stored version, top to bottom, so each
 * block can rely on tables and columns added by earlier ones. Some upgrade blocks look up epub
 * files through StorageUtils, which is why the helper keeps a context. buildModificationSubquery
 * is a standalone helper that builds SQL text over the annotations and slideshows tables.
 */
package fr.pelnodex.pubreader.data.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;

public class ShelfDatabase extends SQLiteOpenHelper {

    private final static String TAG = "a";

	/**
	 * Shared helper, created lazily by getInstance and never reset, so all callers share one
	 * helper and the database it opens.
	 */
	private static ShelfDatabase instance = null;

    /**
     * Application context kept for onUpgrade, where StorageUtils resolves epub files so the code
     * can check whether they exist and when they were last modified.
     */
    private Context context;

	/**
	 * Storing getApplicationContext rather than the caller's context keeps this long-lived
	 * singleton from holding an Activity. The context argument only matters on the first call.
	 */
	public static ShelfDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new ShelfDatabase(context.getApplicationContext());
		}
		return instance;
	}

    /**
     * Builds a parenthesized derived table of every modification time for one book:
     * annotations.modified_at rows followed by slideshows.modification_date rows, joined with
     * UNION ALL so duplicates are kept. The leading space lets it be appended right after a
     * keyword such as FROM. For bookId O'Brien the filter becomes book_id = 'O''Brien'. A null id
     * is concatenated as the text null, so it matches only rows whose book_id is the string null.
     */
    public static String buildModificationSubquery(String bookId) {
        // Quotes are doubled so the id cannot break out of the SQL literal
        String escapedBookId = bookId == null ? null : bookId.replace("'", "''");
        String annotationQuery = "SELECT modified_at FROM annotations WHERE book_id = '" + escapedBookId + "'";
        String slideshowQuery = "SELECT modification_date FROM slideshows WHERE book_id = '" + escapedBookId + "'";
        return " (" + annotationQuery + " UNION ALL " + slideshowQuery+")";
    }

	/**
	 * Private so that instances come only from getInstance.
	 */
	private ShelfDatabase(Context context) {
		// Version 36 is compared with the version stored in the file: a new file runs onCreate and
		// a lower stored version runs onUpgrade. Raising it means adding a matching oldVersion
		// block and updating onCreate, so that both paths end with the same schema.
		super(context, "shelf.db", null, 36);
        this.context = context;
	}

	/**
	 * Runs only for a file with no schema yet and creates the full current layout directly;
	 * onUpgrade is not called afterwards, so every column added by an upgrade block must also
	 * appear here. With ON CONFLICT REPLACE on a UNIQUE clause, an insert that collides on those
	 * columns deletes the old row and inserts the new one.
	 */
	@
    Override
	public void onCreate(SQLiteDatabase db) {

        db.execSQL(
                "CREATE TABLE users ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "user_id TEXT NOT NULL,"
                        + "user_username TEXT NOT NULL,"
                        + "user_password TEXT NOT NULL,"
                        + "UNIQUE (user_id)"
                        + " ON CONFLICT REPLACE"
                        + ")");

		db.execSQL("CREATE TABLE collections ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "user_id TEXT REFERENCES users(user_id),"
				+ "collection_id TEXT NOT NULL,"
				+ "collection_label TEXT NOT NULL,"
				+ "UNIQUE (collection_id)"
				+ " ON CONFLICT REPLACE"
				+ ")");

        db.execSQL("CREATE TABLE books ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "book_id TEXT NOT NULL,"
                + "book_guid TEXT NOT NULL,"
                + "book_isbn TEXT NOT NULL,"
                + "book_title TEXT,"
                + "book_creation_date INTEGER,"
                + "book_last_server_update_date INTEGER,"
                + "book_last_local_update_date INTEGER,"
                + "book_last_server_index_date INTEGER,"
                + "book_last_local_index_date INTEGER,"
                + "book_download_date INTEGER,"
                + "book_download_state INTEGER,"
                + "book_download_progress INTEGER,"
                + "book_download_id INTEGER,"
                + "book_epub_url TEXT,"
                + "book_epub_path TEXT,"
                + "book_cover_url TEXT,"
                + "book_cover_path TEXT,"
                + "book_public INTEGER,"
                + "book_storage_format_version INTEGER,"
                + "book_size INTEGER,"
                + "UNIQUE (book_id,book_isbn)"
                + " ON CONFLICT REPLACE"
                + ")");

        // One row per user and book, holding per-user state such as expiration, last opened page
        // and download counters. Rows inserted without the counters start with book_number_limit 3
        // and book_number_download 0.
        db.execSQL("CREATE TABLE users_books ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "book_id TEXT NOT NULL REFERENCES books(book_id),"
                + "user_id TEXT NOT NULL REFERENCES users(user_id),"
                + "book_expiration_date INTEGER,"
                + "book_last_open_date INTEGER,"
                + "book_last_open_page TEXT,"
                + "book_number_limit INTEGER DEFAULT 3,"
                + "book_number_download INTEGER DEFAULT 0,"
                + "book_is_associated INTEGER DEFAULT 0,"
                + "book_epub_local_url TEXT,"
                + "UNIQUE (user_id,book_id)"
                + " ON CONFLICT REPLACE"
                + ")");

        // Key-value pairs per book with no UNIQUE constraint, so the same key can appear several
        // times for one book.
        db.execSQL("CREATE TABLE books_metadatas ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "book_id TEXT NOT NULL REFERENCES books(book_id),"
                + "metadata_key TEXT NOT NULL,"
                + "metadata_value TEXT"
                + ")");

		db.execSQL("CREATE TABLE collections_books ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "collection_id TEXT NOT NULL REFERENCES collections(collection_id),"
				+ "book_id TEXT NOT NULL REFERENCES books(book_id),"
				+ "UNIQUE (collection_id,book_id)"
				+ " ON CONFLICT REPLACE"
				+ ")");

        // SQLite fills created_at when it is omitted, while modified_at has no default and stays
        // NULL unless it is written.
        db.execSQL("CREATE TABLE annotations ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "annotation_id TEXT NOT NULL,"
                + "annotation_server_id TEXT,"
                + "user_id TEXT REFERENCES users(user_id),"
                + "book_id TEXT REFERENCES books(book_id),"
                + "spine_item_index INTEGER NOT NULL,"
                + "idref TEXT NOT NULL,"
                + "cfi TEXT,"
                + "coord_x INTEGER NOT NULL,"
                + "coord_y INTEGER NOT NULL,"
                + "annotation_type TEXT NOT NULL,"
                + "color TEXT,"
                + "annotated_text TEXT,"
                + "annotation_content TEXT,"
                + "created_at DATETIME DEFAULT CURRENT_TIMESTAMP,"
                + "modified_at INTEGER,"
                + "deleted INTEGER,"
                + "origin TEXT NOT NULL,"
                + "slide_id TEXT REFERENCES slides(_id),"
                + "widget_type TEXT NOT NULL,"
                + "widget_id TEXT,"
                + "widget_value TEXT,"
                + "audio_path TEXT,"
                + "UNIQUE (annotation_id)"
                + " ON CONFLICT REPLACE"
                + ")");

        db.execSQL("CREATE TABLE ads ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ad_id TEXT NOT NULL,"
                + "position INTEGER NOT NULL,"
                + "duration INTEGER NOT NULL,"
                + "target_url TEXT,"
                + "image_url TEXT NOT NULL,"
                + "last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,"
                + "image_last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,"
                + "UNIQUE (ad_id)"
                + " ON CONFLICT REPLACE"
                +")");

        db.execSQL("CREATE TABLE slideshows ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "slideshow_server_id TEXT,"
                + "user_id TEXT REFERENCES users(user_id),"
                + "book_id TEXT REFERENCES books(book_id),"
                + "name TEXT,"
                + "modification_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                + "deleted INTEGER,"
                + "UNIQUE (_id)"
                + " ON CONFLICT REPLACE"
                + ")");

        db.execSQL("CREATE TABLE slides ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "slide_server_id TEXT,"
                + "slideshow_id TEXT REFERENCES slideshows(_id),"
                + "name TEXT,"
                + "type TEXT,"
                + "sous_type TEXT,"
                + "idref TEXT,"
                + "slide_href TEXT,"
                + "url TEXT,"
                + "position INTEGER DEFAULT 0,"
                + "modified_at INTEGER,"
                + "deleted INTEGER,"
                + "UNIQUE (_id)"
                + " ON CONFLICT REPLACE"
                + ")");

	}

	/**
	 * SQLiteOpenHelper runs this inside a transaction, so an exception here rolls back every block
	 * and leaves the old version number in place.
	 */
	@
    Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Cancels pending and active syncs for this authority on all accounts (null account)
        // before the schema changes, keeping a sync from working against tables while they are
        // altered.
        ContentResolver.cancelSync(null, "com.samirediteur.isamir");

		// Each block applies when the stored version is below its number, and blocks run top to
		// bottom. Upgrading from 27 therefore executes the 28, 29, 30, 32, 33, 34, 35 and 36
		// blocks in that order; there are no blocks for 24 or 31.
		if (oldVersion < 14) {
			db.execSQL("ALTER TABLE books ADD COLUMN book_last_open_page TEXT;");
		}

		if (oldVersion < 15) {
			db.execSQL("ALTER TABLE annotations ADD COLUMN created_at DATETIME;");
		}

        if (oldVersion < 16) {
            db.execSQL("ALTER TABLE annotations ADD COLUMN annotated_text TEXT;"); //subject text
            db.execSQL("ALTER TABLE annotations ADD COLUMN color TEXT;");
        }
        if (oldVersion < 17){
            db.execSQL("ALTER TABLE books ADD COLUMN book_public INTEGER;");

        }

        if (oldVersion < 18){
            db.execSQL("ALTER TABLE annotations ADD COLUMN user_id TEXT;");
            // Normalises stored type names to upper case, so that note becomes NOTE.
            db.execSQL("UPDATE annotations SET annotation_type = UPPER(annotation_type);");
        }
        if (oldVersion < 19){
            db.execSQL("ALTER TABLE books ADD COLUMN book_download_date INTEGER;");
            db.execSQL("ALTER TABLE books ADD COLUMN book_last_open_date INTEGER;");
            db.execSQL("ALTER TABLE books ADD COLUMN book_last_server_update_date INTEGER;");
            db.execSQL("ALTER TABLE books ADD COLUMN book_last_local_update_date INTEGER;");

            // Getting the last modification date of the book from the File (epub).
            Cursor books = db.query("books", null, null, null, null, null, null);
            // Walks every book row. File.lastModified returns milliseconds since the epoch, and 0
            // when the file is missing, so only books whose epub is present get both dates; the
            // others keep NULL.
            while(books.moveToNext()) {
                String isbn = books.getString(books.getColumnIndex("book_isbn"));
                File file = StorageUtils.getBookEpubFile(context,isbn);
                if(file.exists() && file.lastModified()>0){
                    ContentValues values = new ContentValues();
                    values.put("book_download_date", file.lastModified());
                    values.put("book_last_local_update_date", file.lastModified());
                    // Filtered by book_isbn, so every row sharing that ISBN receives the same
                    // dates.
                    db.update("books", values, "book_isbn=?", new String[]{isbn});
                }
            }
            books.close();
        }

        // Files below version 20 lack this table. onCreate also creates it, so this block only
        // ever meets files that predate it.
        if(oldVersion < 20){
            db.execSQL(
                    "CREATE TABLE books_metadatas ("
                            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "book_id TEXT NOT NULL REFERENCES books(book_id),"
                            + "metadata_key TEXT NOT NULL,"
                            + "metadata_value TEXT"
                            + ")");
        }

        if(oldVersion < 21){
            db.execSQL("ALTER TABLE books ADD COLUMN book_last_server_index_date INTEGER;");
            db.execSQL("ALTER TABLE books ADD COLUMN book_last_local_index_date INTEGER;");

        }

        if(oldVersion < 22){
            db.execSQL("ALTER TABLE books ADD COLUMN book_storage_format_version INTEGER;");
        }

        // Moves per-user fields out of books into a new users_books table and re-keys book
        // references from the old book_id value to the ISBN. IF NOT EXISTS tolerates a table that
        // is already present. This definition lacks some columns, which the later blocks 25, 26
        // and 30 add.
        if(oldVersion < 23){
            db.execSQL("CREATE TABLE IF NOT EXISTS users_books ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "book_id TEXT NOT NULL REFERENCES books(book_id),"
                    + "user_id TEXT NOT NULL REFERENCES users(user_id),"
                    + "book_expiration_date INTEGER,"
                    + "book_last_open_date INTEGER,"
                    + "book_last_open_page TEXT,"
                    + "UNIQUE (user_id,book_id)"
                    + " ON CONFLICT REPLACE"
                    + ")");

            String userId, bookId, isbn;
            Cursor booksCursor = db.query("books", null, null, null, null, null, null);
            long expirationDate, lastOpenDate;
            String lastOpenPage;
            while(booksCursor.moveToNext()) {
                bookId =  booksCursor.getString(booksCursor.getColumnIndex("book_id"));
                userId = booksCursor.getString(booksCursor.getColumnIndex("user_id"));
                isbn = booksCursor.getString(booksCursor.getColumnIndex("book_isbn"));
                expirationDate = booksCursor.getLong(booksCursor.getColumnIndex("book_expiration_date"));
                lastOpenDate = booksCursor.getLong(booksCursor.getColumnIndex("book_last_open_date"));
                lastOpenPage = booksCursor.getString(booksCursor.getColumnIndex("book_last_open_page"));

                // A users_books row is written only when the book id, user and ISBN are all
                // non-empty. Its book_id is set to the ISBN, matching the re-keying below.
                if(!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(isbn)) {
                    ContentValues usersBooksContentValues = new ContentValues();
                    usersBooksContentValues.put("book_id", isbn);
                    usersBooksContentValues.put("user_id", userId);
                    usersBooksContentValues.put("book_last_open_date", lastOpenDate);
                    usersBooksContentValues.put("book_last_open_page", lastOpenPage);
                    usersBooksContentValues.put("book_expiration_date", expirationDate);
                    // users_books has UNIQUE (user_id,book_id) ON CONFLICT REPLACE, so a second
                    // books row with the same user and ISBN overwrites the first.
                    db.insert("users_books", null, usersBooksContentValues);
                }

                // Rewrites each table's book_id from the old id to the ISBN, using the old value
                // as the filter. A book with id b1 and ISBN 9781234567897 has its annotations,
                // metadata, collection links and its own row moved from book_id b1 to
                // 9781234567897. Rows with an empty id or ISBN are left unchanged.
                if(!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(isbn)){
                    ContentValues contentValues;

                    contentValues = new ContentValues();
                    contentValues.put("book_id", isbn);
                    db.update("annotations",contentValues, "book_id=?", new String[]{bookId});

                    contentValues = new ContentValues();
                    contentValues.put("book_id", isbn);
                    db.update("books_metadatas",contentValues, "book_id=?", new String[]{bookId});

                    contentValues = new ContentValues();
                    contentValues.put("book_id", isbn);
                    db.update("collections_books",contentValues, "book_id=?", new String[]{bookId});

                    contentValues = new ContentValues();
                    contentValues.put("book_id", isbn);
                    db.update("books",contentValues, "book_id=?", new String[]{bookId});
                }
            }
            booksCursor.close();
        }

        // Flags a users_books row as associated when its epub exists on storage. The file lookup
        // uses book_id, which after block 23 holds the ISBN, the same key block 19 used.
        if(oldVersion < 25){
            db.execSQL("ALTER TABLE users_books ADD COLUMN book_is_associated INTEGER DEFAULT 0;");

            // users_books migration patch for old version detection of a epub file.
            Cursor cursor = db.query("users_books", null, null, null, null, null, null);
            while(cursor.moveToNext()) {
                String bookId =  cursor.getString(cursor.getColumnIndex("book_id"));
                String userId =  cursor.getString(cursor.getColumnIndex("user_id"));

                if(!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(bookId)){
                    File epubFile = StorageUtils.getBookEpubFile(context,bookId);
                    if(epubFile.exists() && epubFile.lastModified()>0){
                        ContentValues values = new ContentValues();
                        values.put("book_is_associated", 1);

                        // Matched on both book and user, so only that user's row is flagged; rows
                        // without a file keep the default 0.
                        db.update("users_books", values, "book_id=? AND user_id=?", new String[]{bookId, userId});
                    }
                }
            }
            cursor.close();
        }

        // Existing rows receive the defaults: a limit of 3 and a download count of 0.
        if(oldVersion < 26){
            db.execSQL("ALTER TABLE users_books ADD COLUMN book_number_limit INTEGER DEFAULT 3;");
            db.execSQL("ALTER TABLE users_books ADD COLUMN book_number_download INTEGER DEFAULT 0;");
        }

        if(oldVersion < 27){
            db.execSQL("CREATE TABLE ads ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "ad_id TEXT NOT NULL,"
                    + "position INTEGER NOT NULL,"
                    + "duration INTEGER NOT NULL,"
                    + "target_url TEXT,"
                    + "image_url TEXT NOT NULL,"
                    + "last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,"
                    + "image_last_modified DATETIME DEFAULT CURRENT_TIMESTAMP,"
                    + "UNIQUE (ad_id)"
                    + " ON CONFLICT REPLACE"
                    +")");
        }

        // These tables are created without the server id, modified_at and deleted columns. Block
        // 33 adds them, so an upgraded file ends up with the same columns as one built by
        // onCreate.
        if(oldVersion < 28){
            db.execSQL("CREATE TABLE slideshows ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "user_id TEXT REFERENCES users(user_id),"
                    + "book_id TEXT REFERENCES books(book_id),"
                    + "name TEXT,"
                    + "modification_date DATETIME DEFAULT CURRENT_TIMESTAMP,"
                    + "UNIQUE (_id)"
                    + " ON CONFLICT REPLACE"
                    + ")");

            db.execSQL("CREATE TABLE slides ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "slideshow_id TEXT REFERENCES slideshows(_id),"
                    + "name TEXT,"
                    + "type TEXT,"
                    + "sous_type TEXT,"
                    + "idref TEXT,"
                    + "slide_href TEXT,"
                    + "url TEXT,"
                    + "position INTEGER DEFAULT 0,"
                    + "UNIQUE (_id)"
                    + " ON CONFLICT REPLACE"
                    + ")");
        }
        // SQLite needs a non-null default when ADD COLUMN declares NOT NULL, so every existing
        // annotation first gets origin READER. Rows already linked to a slide are then switched to
        // SLIDESHOW.
        if(oldVersion < 29){
            db.execSQL("ALTER TABLE annotations ADD COLUMN slide_id TEXT REFERENCES slides(_id)");


            db.execSQL("ALTER TABLE annotations ADD COLUMN origin TEXT NOT NULL DEFAULT 'READER'");

            // Set origin as 'SLIDESHOW' for annotations that are already on the slideshows
            db.execSQL("UPDATE annotations SET origin = 'SLIDESHOW' WHERE slide_id NOT NULL");
        }
        if(oldVersion < 30){
            db.execSQL("ALTER TABLE users_books ADD COLUMN book_epub_local_url TEXT");
        }
        // Adds the sync fields; existing annotations get NULL for server id, modified_at and
        // deleted.
        if(oldVersion < 32) {
            db.execSQL("ALTER TABLE annotations ADD COLUMN annotation_server_id TEXT");
            db.execSQL("ALTER TABLE annotations ADD COLUMN modified_at INTEGER");
            db.execSQL("ALTER TABLE annotations ADD COLUMN deleted INTEGER");
        }
        if(oldVersion < 33){
            db.execSQL("ALTER TABLE slideshows ADD COLUMN slideshow_server_id TEXT");
            db.execSQL("ALTER TABLE slideshows ADD COLUMN deleted INTEGER");

            db.execSQL("ALTER TABLE slides ADD COLUMN slide_server_id TEXT");
            db.execSQL("ALTER TABLE slides ADD COLUMN modified_at INTEGER");
            db.execSQL("ALTER TABLE slides ADD COLUMN deleted INTEGER");
        }
        if(oldVersion < 34){
            db.execSQL("ALTER TABLE books ADD COLUMN book_size INTEGER");
        }
        // As with origin, the NOT NULL column needs a default, so existing annotations get
        // widget_type UNKNOWN.
        if(oldVersion < 35){
            db.execSQL("ALTER TABLE annotations ADD COLUMN widget_type TEXT NOT NULL DEFAULT 'UNKNOWN'");
            db.execSQL("ALTER TABLE annotations ADD COLUMN widget_id TEXT");
            db.execSQL("ALTER TABLE annotations ADD COLUMN widget_value TEXT");
        }
        // Latest step, matching the version 36 passed to the constructor; a new version needs its
        // own block after this one.
        if(oldVersion < 36){
            db.execSQL("ALTER TABLE annotations ADD COLUMN audio_path TEXT");
        }
	}
}
