/*
 * Checks that the available-books content provider lists only books that are both in the database
 * and have an EPUB file on disk. Two books go in through the book repository, but only one gets a
 * file at the path StorageUtils gives. The query must then return that one row.
 */
package fr.pelnodex.pubreader.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import fr.pelnodex.pubreader.dao.BookDao;
import fr.pelnodex.pubreader.data.dao.DaoFactory;
import fr.pelnodex.pubreader.data.entity.mapper.data.BookEntityDataMapper;
import fr.pelnodex.pubreader.data.local.BookDataRepository;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.storage.StorageUtils;
import fr.pelnodex.pubreader.testing.Persistence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AvailableBooksProviderTest {

    @Test
    public void listsExactlyTheBooksWhoseEpubIsOnDisk() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Reset runs before the repository is built, so the repository starts from the reset
        // persistence.
        Persistence.reset();
        BookDao books = BookDataRepository.getInstance(new DaoFactory(context), new BookEntityDataMapper());
        for (String id : new String[]{"on-disk", "not-downloaded"}) {
            Book book = new Book(id);
            book.setIsbn(id);
            assertTrue(books.addBook(book));
        }
        // An empty file is enough, since the test only puts a file at the expected path. mkdirs
        // must come first because createNewFile throws when the parent directory is missing.
        File epub = StorageUtils.getBookEpubFile(context, "on-disk");
        epub.getParentFile().mkdirs();
        assertTrue(epub.createNewFile());

        Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://com.samirediteur.isamir.availablebooks"), null, null, null, null);

        // Only one row is expected: "not-downloaded" is in the database but has no file, so the
        // provider must leave it out.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("on-disk", cursor.getString(cursor.getColumnIndex("id")));
        cursor.close();
    }
}
