/*
 * Stores and reads users, books, per-user book links, annotations, slideshows and slides in one
 * SQLite database through a single writable handle opened at construction. For each table, a
 * mapper turns an entity into ContentValues for insert and update, and turns the row under a
 * cursor back into an entity. Single-row lookups return null when nothing matches and otherwise
 * map the first row; list methods return an empty list on no match. Writes report success as
 * insert not returning -1, or as at least one row affected. Book key/value metadata lives in
 * books_metadatas and is attached to books and user-books by a second query per book.
 */
package fr.pelnodex.pubreader.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.pelnodex.pubreader.data.database.ShelfDatabase;
import fr.pelnodex.pubreader.data.entity.AdEntity;
import fr.pelnodex.pubreader.data.entity.AnnotationEntity;
import fr.pelnodex.pubreader.data.entity.BookEntity;
import fr.pelnodex.pubreader.data.entity.CollectionEntity;
import fr.pelnodex.pubreader.data.entity.SlideEntity;
import fr.pelnodex.pubreader.data.entity.SlideshowEntity;
import fr.pelnodex.pubreader.data.entity.UserBookEntity;
import fr.pelnodex.pubreader.data.entity.UserEntity;
import fr.pelnodex.pubreader.data.entity.mapper.db.AdEntityDatabaseMapper;
import fr.pelnodex.pubreader.data.entity.mapper.db.AnnotationEntityDatabaseMapper;
import fr.pelnodex.pubreader.data.entity.mapper.db.BookEntityDatabaseMapper;
import fr.pelnodex.pubreader.data.entity.mapper.db.BookEntityMetadataDatabaseMapper;
import fr.pelnodex.pubreader.data.entity.mapper.db.CollectionEntityDatabaseMapper;
import fr.pelnodex.pubreader.data.entity.mapper.db.DatabaseMapper;
import fr.pelnodex.pubreader.data.entity.mapper.db.SlideEntityDatabaseMapper;
import fr.pelnodex.pubreader.data.entity.mapper.db.SlideshowEntityDatabaseMapper;
import fr.pelnodex.pubreader.data.entity.mapper.db.UserBookEntityDatabaseMapper;
import fr.pelnodex.pubreader.data.entity.mapper.db.UserEntityDatabaseMapper;

import java.util.ArrayList;
import java.util.List;

public final class SqliteLibraryDao implements LibraryDao {

    /**
     * Mappers hold each table's column layout: toContentValues feeds insert and update, and
     * fromCursor reads whichever row the cursor currently points at, so callers must position the
     * cursor first.
     */
    private final DatabaseMapper<UserEntity> userMapper = new UserEntityDatabaseMapper();
    private final DatabaseMapper<BookEntity> bookMapper = new BookEntityDatabaseMapper();
    private final DatabaseMapper<UserBookEntity> userBookMapper = new UserBookEntityDatabaseMapper();
    private final DatabaseMapper<BookEntity.Metadata> bookMetadataMapper = new BookEntityMetadataDatabaseMapper();
    private final DatabaseMapper<CollectionEntity> collectionMapper = new CollectionEntityDatabaseMapper();
    private final DatabaseMapper<AnnotationEntity> annotationMapper = new AnnotationEntityDatabaseMapper();
    private final DatabaseMapper<AdEntity> adMapper = new AdEntityDatabaseMapper();
    private final DatabaseMapper<SlideshowEntity> slideshowMapper = new SlideshowEntityDatabaseMapper();
    private final DatabaseMapper<SlideEntity> slideMapper = new SlideEntityDatabaseMapper();
    /**
     * Used by every method and closed by none; each method closes the cursors it opens before
     * returning normally.
     */
    private final SQLiteDatabase database;

    public SqliteLibraryDao(Context context) {
        // The handle is fetched once here, so whatever work getWritableDatabase does happens at
        // construction, not at the first query.
        this.database = ShelfDatabase.getInstance(context).getWritableDatabase();
    }

    public final boolean insertUser(final UserEntity user) {
        // SQLiteDatabase.insert returns the new row id, or -1 on error, so a failed insert such as
        // a constraint violation yields false instead of an exception.
        final long id = this.database.insert("users", null, this.userMapper.toContentValues(user));
        return id != -1;
    }

    public final boolean updateUser(final UserEntity user) {
        // The id is bound to the placeholder and compared with COLLATE NOCASE, so "AB12" and
        // "ab12" address the same row; every matching row gets the mapper's values, and true means
        // at least one did.
        final String[] whereArgs = {user.getUserId()};
        final int rowsAffected = this.database.update("users", this.userMapper.toContentValues(user),
                "user_id=? COLLATE NOCASE", whereArgs);
        return rowsAffected > 0;
    }

    @Override
    public final List<UserEntity> listUsers() {
        final List<UserEntity> users = new ArrayList<>();
        // Unfiltered, unsorted read of the whole users table; an empty table gives an empty list.
        final Cursor cursor = this.database.query("users", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            final UserEntity account = this.userMapper.fromCursor(cursor);
            users.add(account);
        }
        cursor.close();
        return users;
    }

    @Override
    public final UserEntity getUser(final String userId) {
        final String[] args = {userId};
        // Case-insensitive match on user_id; a zero count returns null before moveToFirst,
        // otherwise only the first matching row is mapped.
        final Cursor cursor = this.database.query("users", null, "user_id=? COLLATE NOCASE", args, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        UserEntity user = this.userMapper.fromCursor(cursor);
        cursor.close();
        return user;
    }

    @Override
    public final boolean insertBook(final BookEntity book) {
        // Writes only the books row; metadata goes to books_metadatas through insertBookMetadata,
        // a separate call.
        final long id = this.database.insert("books", null, this.bookMapper.toContentValues(book));
        return id != -1;
    }

    @Override
    public final boolean updateBook(final BookEntity book) {
        // Unlike the user lookups, book_id is compared here without COLLATE NOCASE.
        final String[] whereArgs = {book.getBookId()};
        final int rowsAffected = this.database.update("books", this.bookMapper.toContentValues(book),
                "book_id=?", whereArgs);
        return rowsAffected > 0;
    }

    @Override
    public final BookEntity getBook(final String bookId) {
        final String[] args = {bookId};
        // Null when no row has this book_id, otherwise the first row is mapped.
        final Cursor cursor = this.database.query("books", null, "book_id=?", args, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        final BookEntity book = this.bookMapper.fromCursor(cursor);

        // The books cursor is closed before loadBookMetadata runs its own query; each metadata row
        // is then added by key and value, so a book with two metadata rows gets two addMetadata
        // calls.
        cursor.close();
        for (final BookEntity.Metadata metadata : this.loadBookMetadata(book.getBookId())) {
            book.addMetadata(metadata.getKey(), metadata.getValue());
        }
        return book;
    }

    @Override
    public final List<BookEntity> listBooks() {
        final List<BookEntity> books = new ArrayList<>();
        // For each book row, loadBookMetadata issues another query while this cursor is still
        // open, so n books cost n+1 queries; adding the book before its metadata works because the
        // same object is filled in.
        final Cursor cursor = this.database.query("books", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            final BookEntity book = this.bookMapper.fromCursor(cursor);
            books.add(book);
            for (final BookEntity.Metadata metadata : this.loadBookMetadata(book.getBookId())) {
                book.addMetadata(metadata.getKey(), metadata.getValue());
            }
        }
        cursor.close();
        return books;
    }

    @Override
    public final List<BookEntity> listBooksByIsbn(String isbn) {
        final List<BookEntity> books = new ArrayList<>();
        final String[] args = {isbn};
        // Exact match on book_isbn; every matching row is returned, each with its own metadata
        // query.
        final Cursor cursor = this.database.query("books", null, "book_isbn=?", args, null, null, null);
        while (cursor.moveToNext()) {
            final BookEntity book = this.bookMapper.fromCursor(cursor);
            books.add(book);
            for (final BookEntity.Metadata metadata : this.loadBookMetadata(book.getBookId())) {
                book.addMetadata(metadata.getKey(), metadata.getValue());
            }
        }
        cursor.close();
        return books;
    }

    public final boolean insertUserBook(final UserBookEntity userBook) {
        // Same -1 convention as the other inserts; the row links a book to a user in users_books.
        final long id = this.database.insert("users_books", null, this.userBookMapper.toContentValues(userBook));
        return id != -1;
    }

    @Override
    public final boolean updateUserBook(final UserBookEntity userBook) {
        // Argument order must follow the placeholders: book id first, then owner id, which is
        // compared case-insensitively.
        final String[] whereArgs = {userBook.getBookId(), userBook.getOwnerId()};
        final int rowsAffected = this.database.update("users_books", this.userBookMapper.toContentValues(userBook),
                "book_id=? AND user_id=? COLLATE NOCASE", whereArgs);
        return rowsAffected > 0;
    }

    public final boolean deleteUserBook(final String bookId, final String userId) {
        // Removes the link between one book and one user; true when at least one users_books row
        // went away. The books row and its metadata stay.
        final String[] whereArgs = {bookId, userId};
        final int rowsAffected = this.database.delete("users_books",
                "book_id=? AND user_id=? COLLATE NOCASE", whereArgs);
        return rowsAffected > 0;
    }

    @Override
    public final UserBookEntity getUserBook(final String bookId, final String userId) {
        final String[] args = {bookId, userId};
        // The WHERE clause tests users_books columns, so books without a matching users_books row,
        // which the outer join fills with NULLs, are filtered out. Only books linked to this user
        // remain. user_id has no explicit COLLATE NOCASE here, unlike listUserBooks.
        final Cursor cursor = this.database.query("books LEFT OUTER JOIN users_books ON books.book_id=users_books.book_id",
                null,
                "users_books.book_id=? AND users_books.user_id=?",
                args, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        final UserBookEntity userBook = this.userBookMapper.fromCursor(cursor);

        // Metadata is loaded while the joined cursor is still open; the cursor is closed only once
        // the entity is complete.
        for (final BookEntity.Metadata metadata : this.loadBookMetadata(userBook.getBookId())) {
            userBook.addMetadata(metadata.getKey(), metadata.getValue());
        }
        cursor.close();
        return userBook;
    }

    @Override
    public final List<UserBookEntity> listUserBooks(final String userId) {
        final List<UserBookEntity> userBooks = new ArrayList<>();
        final String[] args = {userId};
        // Same join as getUserBook, but the user id is matched case-insensitively and every linked
        // book is mapped, each followed by its own metadata query.
        final Cursor cursor = this.database.query("books LEFT OUTER JOIN users_books ON books.book_id=users_books.book_id",
                null,
                "users_books.user_id=? COLLATE NOCASE",
                args, null, null, null);

        while (cursor.moveToNext()) {
            final UserBookEntity userBook = this.userBookMapper.fromCursor(cursor);
            for (final BookEntity.Metadata metadata : this.loadBookMetadata(userBook.getBookId())) {
                userBook.addMetadata(metadata.getKey(), metadata.getValue());
            }
            userBooks.add(userBook);
        }
        cursor.close();
        return userBooks;
    }

    @Override
    public final long getLastModifiedAt(final String bookId) {
        // The FROM part is the subquery text that ShelfDatabase builds for this book, and only
        // MAX(modified_at) is selected; the value is read back using that exact expression text as
        // the column name.
        final Cursor cursor = this.database.query(ShelfDatabase.buildModificationSubquery(bookId),
                new String[]{"MAX(modified_at)"}, null, null, null, null, null);
        long lastModifiedAt = 0;
        // An aggregate without GROUP BY yields one row, which this check expects; any other count
        // leaves the result at 0.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            lastModifiedAt = cursor.getLong(cursor.getColumnIndex("MAX(modified_at)"));
        }
        cursor.close();

        return lastModifiedAt;
    }

    public final boolean insertBookMetadata(final BookEntity book) {
        // Each metadata entry becomes one books_metadatas row, with book_id added after mapping to
        // tie it to the book. True is returned for any list, including an empty one, whatever each
        // insert returns.
        for (final BookEntity.Metadata metadata : book.getMetadatas()) {
            final ContentValues metadataContentValues = this.bookMetadataMapper.toContentValues(metadata);
            metadataContentValues.put("book_id", book.getBookId());
            this.database.insert("books_metadatas", null, metadataContentValues);
        }
        return true;
    }

    /**
     * Reads every books_metadatas row for the id and maps each to a key/value pair; all the book
     * and user-book readers above use it, and it returns an empty list for a book without
     * metadata.
     */
    private List<BookEntity.Metadata> loadBookMetadata(final String bookId) {
        final List<BookEntity.Metadata> bookMetadata = new ArrayList<>();
        final String bookIdWhereClause = "book_id=?";

        final String[] bookIdWhereClauseArgs = {bookId};
        final Cursor metadataCursor = this.database.query("books_metadatas", null, bookIdWhereClause,
                bookIdWhereClauseArgs, null, null, null);
        while (metadataCursor.moveToNext()) {
            final BookEntity.Metadata metadata = this.bookMetadataMapper.fromCursor(metadataCursor);
            bookMetadata.add(metadata);
        }
        metadataCursor.close();

        return bookMetadata;
    }

    public final boolean deleteBookMetadata(final String bookId) {
        final String hBookMetadataWhereClause = "book_id=?";
        final String[] hBookMetadataWhereClauseArgs = {bookId};
        // Deletes all metadata rows of the book; false also results when the book simply had none.
        final int rowsAffected = this.database.delete("books_metadatas", hBookMetadataWhereClause, hBookMetadataWhereClauseArgs);

        return rowsAffected > 0;
    }


    @Override
    public final boolean insertAnnotation(final AnnotationEntity annotation) {
        // Same -1 convention as the other inserts.
        final long id = this.database.insert("annotations", null, this.annotationMapper.toContentValues(annotation));
        return id != -1;
    }

    @Override
    public final boolean updateAnnotation(final AnnotationEntity annotation) {
        final String[] whereArgs = {annotation.getAnnotationId()};
        // Matches on annotation_id, not the _id row key that deleteAnnotationById uses.
        final int rowsAffected = this.database.update("annotations", this.annotationMapper.toContentValues(annotation),
                "annotation_id=?", whereArgs);
        return rowsAffected > 0;
    }

    @Override
    public final boolean deleteAnnotation(final String annotationId) {
        final String[] whereArgs = {annotationId};
        final int rowsAffected = this.database.delete("annotations",
                "annotation_id=?", whereArgs);
        return rowsAffected > 0;
    }

    @Override
    public final void deleteSlideAnnotations(final String slideId) {
        final String[] whereArgs = {slideId};
        // Removes every annotation attached to the slide, whatever its type or origin, and
        // discards the affected-row count.
        this.database.delete("annotations", "slide_id=?", whereArgs);
    }

    @Override
    public final boolean deleteAnnotationById(String annotationId) {
        final String[] whereArgs = {annotationId};
        // Keyed by the _id row key rather than annotation_id, so callers must pass the row key.
        final int rowsAffected = this.database.delete("annotations",
                "_id=?", whereArgs);
        return rowsAffected > 0;
    }

    @Override
    public final AnnotationEntity getAnnotation(final String annotationId) {
        final String[] args = {annotationId};
        // Lookup by annotation_id: null on no match, otherwise the first row is mapped.
        final Cursor cursor = this.database.query("annotations", null,
                "annotation_id=?", args, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        final AnnotationEntity annotation = this.annotationMapper.fromCursor(cursor);
        cursor.close();
        return annotation;
    }

    @Override
    public final AnnotationEntity findGraphicalAnnotation(final String bookId, final String userId, final String idref) {
        // Finds a GRAPHICAL annotation for one page idref that is not on a slide. slide_id must be
        // empty or NULL, so a slide's drawing on the same idref is never matched. Origin is not
        // tested.
        final String selection = "book_id=? AND user_id=? COLLATE NOCASE AND idref=? AND annotation_type =? AND (slide_id= '' OR slide_id IS NULL)";
        final String[] args = {bookId, userId, idref, AnnotationEntity.Type.GRAPHICAL.name()};
        final Cursor cursor = this.database.query("annotations", null, selection, args, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        // No ORDER BY is given, so if several rows match, SQLite decides which one is mapped.
        cursor.moveToFirst();
        final AnnotationEntity annotation = this.annotationMapper.fromCursor(cursor);
        cursor.close();
        return annotation;
    }

    @Override
    public final List<AnnotationEntity> listSlideAnnotations(final String bookId, final String userId) {
        final List<AnnotationEntity> annotations = new ArrayList<>();
        // Slide annotations are those with a non-empty, non-NULL slide_id; with
        // listPageAnnotations this splits a user's annotations for a book into two disjoint sets.
        // For example, slide_id '' makes a page annotation and slide_id 's1' a slide annotation.
        // Newest created_at comes first.
        final String selection = "book_id=? AND user_id=? COLLATE NOCASE AND (slide_id!= '' AND slide_id IS NOT NULL)";
        final String[] args = {bookId, userId};
        final String sort = "created_at DESC";
        final Cursor cursor = this.database.query("annotations", null, selection, args, null, null, sort);
        while (cursor.moveToNext()) {
            final AnnotationEntity annotation = this.annotationMapper.fromCursor(cursor);
            annotations.add(annotation);
        }
        cursor.close();
        return annotations;
    }

    @Override
    public final List<AnnotationEntity> listPageAnnotations(final String bookId, final String userId) {
        final List<AnnotationEntity> annotations = new ArrayList<>();
        // Complement of listSlideAnnotations: any type or origin, as long as slide_id is empty or
        // NULL; newest first.
        final String selection = "book_id=? AND user_id=? COLLATE NOCASE AND (slide_id= '' OR slide_id IS NULL)";
        final String[] args = {bookId, userId};
        final String sort = "created_at DESC";
        final Cursor cursor = this.database.query("annotations", null, selection, args, null, null, sort);
        while (cursor.moveToNext()) {
            final AnnotationEntity annotation = this.annotationMapper.fromCursor(cursor);
            annotations.add(annotation);
        }
        cursor.close();
        return annotations;
    }

    @Override
    public final List<AnnotationEntity> listTextAnnotations(final String bookId, final String userId) {
        final List<AnnotationEntity> annotations = new ArrayList<>();
        // Every type except GRAPHICAL and WIDGET, on pages and slides alike. A NULL
        // annotation_type makes both != tests NULL, so such rows are excluded too.
        final String selection = "book_id=? AND user_id=? COLLATE NOCASE AND annotation_type != ? AND annotation_type != ?";
        final String[] args = {bookId, userId, AnnotationEntity.Type.GRAPHICAL.name(), AnnotationEntity.Type.WIDGET.name() };
        final String sort = "created_at DESC";
        final Cursor cursor = this.database.query("annotations", null, selection, args, null, null, sort);
        while (cursor.moveToNext()) {
            final AnnotationEntity annotation = this.annotationMapper.fromCursor(cursor);
            annotations.add(annotation);
        }
        cursor.close();
        return annotations;
    }


    @Override
    public final List<AnnotationEntity> listSlideshowAnnotations(final String bookId, final String userId, final String slideId) {
        final List<AnnotationEntity> annotations = new ArrayList<>();
        // GRAPHICAL annotations of SLIDESHOW origin on one slide. listComparatorAnnotations runs
        // the same filter with origin COMPARATOR, so the two never return the same row.
        final String selection = "book_id=? AND user_id=? COLLATE NOCASE AND annotation_type=?  AND slide_id=? AND origin=?";
        final String[] args = {bookId, userId, AnnotationEntity.Type.GRAPHICAL.name(), slideId, AnnotationEntity.Origin.SLIDESHOW.name()};
        final String sort = "created_at DESC";
        final Cursor cursor = this.database.query("annotations", null, selection, args, null, null, sort);
        while (cursor.moveToNext()) {
            final AnnotationEntity annotation = this.annotationMapper.fromCursor(cursor);
            annotations.add(annotation);
        }
        cursor.close();
        return annotations;
    }

    @Override
    public final List<AnnotationEntity> listComparatorAnnotations(final String bookId, final String userId, final String slideId) {
        final List<AnnotationEntity> annotations = new ArrayList<>();
        // Same filter as listSlideshowAnnotations except origin COMPARATOR; newest first.
        final String selection = "book_id=? AND user_id=? COLLATE NOCASE AND annotation_type=?  AND slide_id=? AND origin=?";
        final String[] args = {bookId, userId, AnnotationEntity.Type.GRAPHICAL.name(), slideId, AnnotationEntity.Origin.COMPARATOR.name()};
        final String sort = "created_at DESC";
        final Cursor cursor = this.database.query("annotations", null, selection, args, null, null, sort);
        while (cursor.moveToNext()) {
            final AnnotationEntity annotation = this.annotationMapper.fromCursor(cursor);
            annotations.add(annotation);
        }
        cursor.close();
        return annotations;
    }

    @Override
    public final AnnotationEntity findSlideshowAnnotation(final String bookId, final String userId, final String idref, final String slideId) {
        // One GRAPHICAL annotation of SLIDESHOW origin for a page idref on a given slide;
        // findComparatorAnnotation differs only in origin.
        final String selection = "book_id=? AND user_id=? COLLATE NOCASE AND idref=? AND annotation_type =? AND slide_id=? AND origin=?";
        final String[] args = {bookId, userId, idref, AnnotationEntity.Type.GRAPHICAL.name(), slideId, AnnotationEntity.Origin.SLIDESHOW.name()};
        final Cursor cursor = this.database.query("annotations", null, selection, args, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        final AnnotationEntity annotation = this.annotationMapper.fromCursor(cursor);
        cursor.close();
        return annotation;
    }

    @Override
    public final AnnotationEntity findComparatorAnnotation(final String bookId, final String userId, final String idref, final String slideId) {
        // All six placeholders are bound in the order they appear in the selection, with origin
        // COMPARATOR last.
        final String selection = "book_id=? AND user_id=? COLLATE NOCASE AND idref=? AND annotation_type =? AND slide_id=? AND origin=?";
        final String[] args = {bookId, userId, idref, AnnotationEntity.Type.GRAPHICAL.name(), slideId, AnnotationEntity.Origin.COMPARATOR.name()};
        final Cursor cursor = this.database.query("annotations", null, selection, args, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        final AnnotationEntity annotation = this.annotationMapper.fromCursor(cursor);
        cursor.close();
        return annotation;
    }


    @Override
    public final List<AnnotationEntity> listSlideshowWidgetAnnotations(final String bookId, final String userId, final String slideId) {
        final List<AnnotationEntity> annotations = new ArrayList<>();
        // WIDGET annotations of SLIDESHOW origin on one slide, newest first;
        // findSlideshowAnnotationOnSlide narrows the same filter to one widget_id.
        final String selection = "book_id=? AND user_id=? COLLATE NOCASE AND annotation_type=?  AND slide_id=? AND origin=?";
        final String[] args = {bookId, userId, AnnotationEntity.Type.WIDGET.name(), slideId, AnnotationEntity.Origin.SLIDESHOW.name()};
        final String sort = "created_at DESC";
        final Cursor cursor = this.database.query("annotations", null, selection, args, null, null, sort);
        while (cursor.moveToNext()) {
            final AnnotationEntity annotation = this.annotationMapper.fromCursor(cursor);
            annotations.add(annotation);
        }
        cursor.close();
        return annotations;
    }

    @Override
    public final List<AnnotationEntity> listReaderWidgetAnnotations(final String bookId, final String userId) {
        final List<AnnotationEntity> annotations = new ArrayList<>();
        // WIDGET annotations of READER origin across the whole book; slide_id is not tested.
        final String selection = "book_id=? AND user_id=? COLLATE NOCASE AND annotation_type=?  AND origin=?";
        final String[] args = {bookId, userId, AnnotationEntity.Type.WIDGET.name(), AnnotationEntity.Origin.READER.name()};
        final String sort = "created_at DESC";
        final Cursor cursor = this.database.query("annotations", null, selection, args, null, null, sort);
        while (cursor.moveToNext()) {
            final AnnotationEntity annotation = this.annotationMapper.fromCursor(cursor);
            annotations.add(annotation);
        }
        cursor.close();
        return annotations;
    }


    /**
     * Returns null on no match; the deleted column is not tested here, and only
     * findWidgetAnnotation filters on it.
     */
    @Override
    public final AnnotationEntity findSlideshowAnnotationOnSlide(final String bookId, final String userId, final String widgetId, final String slideId) {
        // The WIDGET annotation of SLIDESHOW origin with this widget id on the slide.
        final String selection = "book_id=? AND user_id=? COLLATE NOCASE AND widget_id=? AND annotation_type =? AND slide_id=? AND origin=?";
        final String[] args = {bookId, userId, widgetId, AnnotationEntity.Type.WIDGET.name(), slideId, AnnotationEntity.Origin.SLIDESHOW.name()};
        final Cursor cursor = this.database.query("annotations", null, selection, args, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        final AnnotationEntity annotation = this.annotationMapper.fromCursor(cursor);
        cursor.close();
        return annotation;
    }

    @Override
    public final AnnotationEntity findWidgetAnnotation(final String bookId, final String userId, final String widgetId) {
        // Matches one widget_id with deleted=0, whatever the type, origin or slide, so a widget
        // annotation on a slide can be returned as well as one on a page.
        final String selection = "book_id=? AND user_id=? COLLATE NOCASE AND widget_id=? AND deleted=0";
        final String[] args = {bookId, userId, widgetId};
        final Cursor cursor = this.database.query("annotations", null, selection, args, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        final AnnotationEntity annotation = this.annotationMapper.fromCursor(cursor);
        cursor.close();
        return annotation;
    }

    @Override
    public final long insertSlideshow(final SlideshowEntity slideshow) {
        // Returns the raw result rather than a boolean: -1 on error, otherwise the new row's id;
        // the update, delete and get methods below select slideshows by _id.
        final long id = this.database.insert("slideshows", null, this.slideshowMapper.toContentValues(slideshow));
        return id;
    }

    @Override
    public final boolean updateSlideshow(final SlideshowEntity slideshow) {
        final String[] whereArgs = {slideshow.getSlideshowId()};
        // Keyed by _id through getSlideshowId(), so the entity must carry the row id as a string
        // to be updated.
        final int rowsAffected = this.database.update("slideshows", this.slideshowMapper.toContentValues(slideshow),
                "_id=?", whereArgs);
        return rowsAffected > 0;
    }

    @Override
    public final boolean deleteSlideshow(final String slideshowId) {
        final String[] whereArgs = {slideshowId};
        // Removes only the slideshows row; slides with this slideshow_id and their annotations are
        // not touched here.
        final int rowsAffected = this.database.delete("slideshows",
                "_id=?", whereArgs);
        return rowsAffected > 0;
    }

    @Override
    public final SlideshowEntity getSlideshow(final String id) {
        final String[] args = {id};
        // Null when no row has this _id, otherwise the first row is mapped.
        final Cursor cursor = this.database.query("slideshows", null, "_id=?", args, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        final SlideshowEntity slideShow = this.slideshowMapper.fromCursor(cursor);
        cursor.close();
        return slideShow;
    }

    @Override
    public final List<SlideshowEntity> listSlideshows(final String bookId, final String ownerId) {
        final List<SlideshowEntity> slideshows = new ArrayList<>();
        // Slideshows of one book for one owner, with the owner id compared case-insensitively,
        // sorted by name ascending.
        final String selection = "book_id=? AND user_id=? COLLATE NOCASE";
        final String[] args = {bookId, ownerId};
        final String sort = "name ASC";
        final Cursor cursor = this.database.query("slideshows", null, selection, args, null, null, sort);
        while (cursor.moveToNext()) {
            final SlideshowEntity slideshow = this.slideshowMapper.fromCursor(cursor);
            slideshows.add(slideshow);
        }
        cursor.close();
        return slideshows;
    }

    @Override
    public final boolean insertSlide(final SlideEntity slide) {
        // Same -1 convention as the other inserts.
        final long id = this.database.insert("slides", null, this.slideMapper.toContentValues(slide));
        return id != -1;
    }

    @Override
    public final boolean updateSlide(final SlideEntity slide) {
        final String[] whereArgs = {slide.getSlideId()};
        // Updated by the _id taken from getSlideId(); true if a row changed.
        final int rowsAffected = this.database.update("slides", this.slideMapper.toContentValues(slide),
                "_id=?", whereArgs);
        return rowsAffected > 0;
    }

    @Override
    public final boolean deleteSlide(final String slideId) {
        final String[] whereArgs = {slideId};
        // Deletes only the slides row; annotations whose slide_id points at it are removed by
        // deleteSlideAnnotations, a separate call.
        final int rowsAffected = this.database.delete("slides",
                "_id=?", whereArgs);
        return rowsAffected > 0;
    }

    @Override
    public final SlideEntity getSlide(final String slideId) {
        final String[] args = {slideId};
        // Lookup by _id, with null on no match.
        final Cursor cursor = this.database.query("slides", null,
                "_id=?", args, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        SlideEntity slide = this.slideMapper.fromCursor(cursor);
        cursor.close();
        return slide;
    }

    @Override
    public final List<SlideEntity> listSlides(final String slideshowId) {
        final List<SlideEntity> slides = new ArrayList<>();
        // slideshow_id is compared case-insensitively, and slides come back in ascending position.
        final String selection = "slideshow_id=? COLLATE NOCASE";
        final String[] args = {slideshowId};
        final String sort = "position ASC";
        final Cursor cursor = this.database.query("slides", null, selection, args, null, null, sort);
        while (cursor.moveToNext()) {
            SlideEntity slide = this.slideMapper.fromCursor(cursor);
            slides.add(slide);
        }
        cursor.close();
        return slides;
    }

    @Override
    public final int countSlides(final String slideshowId) {
        int size;
        final String selection = "slideshow_id=? COLLATE NOCASE";
        final String[] args = {slideshowId};
        final String sort = "position ASC";
        Cursor cursor = this.database.query("slides", null, selection, args, null, null, sort);
        // The count comes from the full query's cursor, not SELECT COUNT(*); the sort order has no
        // effect on it, and a slideshow without slides gives 0.
        size = cursor.getCount();
        cursor.close();

        return size;
    }
}
