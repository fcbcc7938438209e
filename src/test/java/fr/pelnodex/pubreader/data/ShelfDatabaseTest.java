/*
 * Checks ShelfDatabase, the SQLite schema holder. A fresh database must come up at version 36 with
 * ten application tables. A hand-built version 32 database must also keep its rows through the
 * upgrade. To build the old file, the test runs the current onCreate and then drops the columns
 * that steps 33 to 36 add. Reading back through a DAO from DaoFactory then checks that the
 * upgraded rows get defaults for the restored columns.
 */
package fr.pelnodex.pubreader.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.pelnodex.pubreader.data.dao.DaoFactory;
import fr.pelnodex.pubreader.data.dao.LibraryDao;
import fr.pelnodex.pubreader.data.database.ShelfDatabase;
import fr.pelnodex.pubreader.data.entity.AnnotationEntity;
import fr.pelnodex.pubreader.data.entity.BookEntity;
import fr.pelnodex.pubreader.testing.Persistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShelfDatabaseTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Persistence.reset();
    }

    @Test
    public void freshDatabaseOpensAtVersion36WithEveryTable() {
        SQLiteDatabase db = ShelfDatabase.getInstance(context).getWritableDatabase();

        assertEquals(36, db.getVersion());
        // Filtering out sqlite_ and android_ names leaves only the application's own tables, so
        // internal SQLite and Android bookkeeping tables do not change the count of ten.
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name NOT LIKE 'android_%'", null);
        assertEquals(10, tables.getCount());
        tables.close();
    }

    /**
     * A version 32 database (the current schema without the columns that steps 33 to 36 add)
     * keeps its rows through the upgrade, and the rows read back through the DAO.
     */
    @Test
    public void upgradeFromVersion32KeepsRows() {
        // The database is built at the path ShelfDatabase will open later, so the upgrade runs on
        // this exact file.
        File file = context.getDatabasePath("shelf.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The current schema is created on a plain database so that dropping the listed columns
        // leaves exactly the version 32 layout.
        ShelfDatabase.getInstance(context).onCreate(old);
        for (String column : new String[]{"slideshows.slideshow_server_id", "slideshows.deleted",
                "slides.slide_server_id", "slides.modified_at", "slides.deleted", "books.book_size",
                "annotations.widget_type", "annotations.widget_id", "annotations.widget_value",
                "annotations.audio_path"}) {
            // split takes a regex, so the dot must be escaped; an unescaped "." would match every
            // character and leave no usable table or column name.
            String[] parts = column.split("\\.");
            old.execSQL("ALTER TABLE " + parts[0] + " DROP COLUMN " + parts[1]);
        }
        ContentValues book = new ContentValues();
        book.put("book_id", "9782000000001");
        // book_guid gets a value because the old row is inserted directly, with no DAO to fill it
        // in.
        book.put("book_guid", "");
        book.put("book_isbn", "9782000000001");
        book.put("book_title", "Old book");
        old.insert("books", null, book);
        ContentValues annotation = new ContentValues();
        annotation.put("annotation_id", "a1");
        annotation.put("user_id", "reader");
        annotation.put("book_id", "9782000000001");
        annotation.put("spine_item_index", 2);
        annotation.put("idref", "chapter2");
        annotation.put("coord_x", 0);
        annotation.put("coord_y", 0);
        annotation.put("annotation_type", "HIGHLIGHT");
        annotation.put("origin", "READER");
        // The row sets only the columns that exist in version 32, so it is insertable only once
        // the later columns are gone.
        annotation.put("modified_at", 1000L);
        old.insert("annotations", null, annotation);
        // The version is stamped as 32 and the file closed, so the next open by ShelfDatabase
        // finds an older version and runs its upgrade steps on these rows.
        old.setVersion(32);
        old.close();

        LibraryDao dao = new DaoFactory(context).create();

        BookEntity upgradedBook = dao.getBook("9782000000001");
        assertEquals("Old book", upgradedBook.getTitle());
        // book_size was dropped, so the upgraded row must read back as size 0.
        assertEquals(0, upgradedBook.getSize());
        assertEquals(1, dao.listPageAnnotations("9782000000001", "reader").size());
        AnnotationEntity upgradedAnnotation = dao.getAnnotation("a1");
        assertEquals(AnnotationEntity.Type.HIGHLIGHT, upgradedAnnotation.getType());
        // widget_type was dropped, so the upgraded annotation must map to WidgetType.UNKNOWN.
        assertEquals(AnnotationEntity.WidgetType.UNKNOWN, upgradedAnnotation.getWidgetType());
        assertEquals("chapter2", upgradedAnnotation.getSpineItemIdRef());
        // The slideshows table lost columns, yet it must still be queryable after the upgrade; it
        // is simply empty.
        assertTrue(dao.listSlideshows("9782000000001", "reader").isEmpty());
        assertEquals(36, ShelfDatabase.getInstance(context).getReadableDatabase().getVersion());
    }
}
