/*
 * Lists, through a content provider query, the IDs of books that are both in the local book
 * repository and have an EPUB file in device storage. The query method loads every book, checks
 * each one's file with StorageUtils, drops repeated IDs and returns them in a one-column cursor
 * named "id". The projection, selection, arguments and sort order passed to query are not used.
 * Insert, update, delete and getType throw UnsupportedOperationException.
 */
package fr.pelnodex.pubreader.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import fr.pelnodex.pubreader.data.dao.DaoFactory;
import fr.pelnodex.pubreader.data.local.BookDataRepository;
import fr.pelnodex.pubreader.data.entity.mapper.data.BookEntityDataMapper;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AvailableBooksProvider extends ContentProvider {

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        BookEntityDataMapper bookEntityDataMapper = new BookEntityDataMapper();
        // The repository is built from a DaoFactory bound to the provider's context, so
        // getContext() must be available when query runs.
        BookDataRepository bookDataRepository = BookDataRepository.getInstance(new DaoFactory(getContext()), bookEntityDataMapper);
        Collection<Book> books = bookDataRepository.getAllBooks();

        // There is only one column, so callers read each row's first column as a book ID.
        String[] cols = new String[]{"id"};

        MatrixCursor mc = new MatrixCursor(cols);

        // Keeps IDs in the order the repository's collection yields them. Because contains is a
        // linear scan, the duplicate check costs grow with the square of the book count.
        List<String> isbns = new ArrayList<String>();
        Iterator<Book> bookIterator = books.iterator();
        while (bookIterator.hasNext()){
            Book book = bookIterator.next();
            File epubfile = StorageUtils.getBookEpubFile(getContext(), book.getId());
            // A book in the repository without an EPUB file on disk is left out of the result.
            if(epubfile.exists()){
                if(!isbns.contains(book.getId())){
                    isbns.add(book.getId());
                }
            }
        }
        // Example: books A (file present), B (no file) and A again (file present) give one row,
        // "A".
        for (Iterator<String> localIterator = isbns.iterator(); localIterator.hasNext();){
            String isbn = localIterator.next();
            mc.addRow(new String[]{isbn});
        }
        return mc;
    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String s,
                      String[] as) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
