/*
 * Converts between stored BookEntity records and Book domain objects in both directions. It copies
 * the id, ISBN, title, the server and local update and index dates, the EPUB URLs, the download
 * fields, visibility, storage format version, size and metadata pairs. Single-item methods return
 * null for a null argument, and the list overloads call them per element and skip those nulls.
 * transformToEntity does not write back the cover, search index and thumbnails URLs. transform
 * derives them each time from the remote EPUB URL through the static helpers, which
 * UserBookEntityDataMapper also calls.
 */
package fr.pelnodex.pubreader.data.entity.mapper.data;

import android.text.TextUtils;

import fr.pelnodex.pubreader.business.SearchIndex;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.data.entity.BookEntity;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Mapper class used to transform {@link BookEntity) in the data layer to {@link Book} model in the
 * model layer.
 */
public class BookEntityDataMapper implements DataMapper<Book, BookEntity> {

    @Override
    public Book transform(BookEntity bookEntity) {
        Book book = null;
        if(bookEntity != null) {
            book = new Book(bookEntity.getBookId());

            book.setIsbn(bookEntity.getIsbn());

            book.setTitle(bookEntity.getTitle());
            book.setCreationDate(bookEntity.getCreationDate());
            book.setLastServerUpdateDate(bookEntity.getLastServerUpdateDate());
            book.setLastLocalUpdateDate(bookEntity.getLastLocalUpdateDate());
            book.setLastServerIndexDate(bookEntity.getLastServerIndexDate());
            book.setLastLocalIndexDate(bookEntity.getLastLocalIndexDate());

            book.setEpubUrl(bookEntity.getEpubUrl());
            book.setEpubLocalUrl(bookEntity.getEpubLocalUrl());

            // Each derived URL is null when the EPUB URL is empty or fails to parse, so a book
            // without a remote EPUB has no cover, index or thumbnails URL.
            book.setCoverUrl(computeCoverUrl(bookEntity.getEpubUrl()));
            book.setSearchIndexUrl(computeSearchIndexUrl(bookEntity.getEpubUrl()));
            book.setThumbnailsUrl(computeThumbnailsUrl(bookEntity.getEpubUrl()));

            book.setDownloadId(bookEntity.getDownloadId());
            book.setPublic(bookEntity.isPublic());
            book.setDownloadDate(bookEntity.getDownloadDate());
            book.setStorageFormatVersion(bookEntity.getStorageFormatVersion());
            // transformToEntity maps the size back.
            book.setSize(bookEntity.getSize());

            // Entity metadata keys become domain metadata names, and transformToEntity maps names
            // back to keys.
            for (BookEntity.Metadata metadata : bookEntity.getMetadatas()) {
                book.addMetadata(metadata.getKey(), metadata.getValue());
            }
        }
        return book;
    }

    @Override
    public List<Book> transform(List<BookEntity> entities) {
        // The capacity of 20 only presizes the list; larger inputs still fit.
        List<Book> books = new ArrayList<>(20);
        for (BookEntity bookEntity : entities) {
            Book user = transform(bookEntity);
            // transform returns null only for a null element, so null entries are dropped; a null
            // list itself makes the for-each throw NullPointerException.
            if(user != null) {
                books.add(user);
            }
        }

        return books;
    }

    @Override
    public BookEntity transformToEntity(Book object) {
        BookEntity bookEntity = null;
        if(object != null) {
            bookEntity = new BookEntity();
            // The domain id is stored as the entity's book id, mirroring the Book constructor call
            // in transform.
            bookEntity.setBookId(object.getId());
            bookEntity.setIsbn(object.getIsbn());

            bookEntity.setTitle(object.getTitle());
            bookEntity.setCreationDate(object.getCreationDate());
            bookEntity.setLastServerUpdateDate(object.getLastServerUpdateDate());
            bookEntity.setLastLocalUpdateDate(object.getLastLocalUpdateDate());
            bookEntity.setLastServerIndexDate(object.getLastServerIndexDate());
            bookEntity.setLastLocalIndexDate(object.getLastLocalIndexDate());

            bookEntity.setEpubUrl(object.getEpubUrl());
            bookEntity.setEpubLocalUrl(object.getEpubLocalUrl());

            bookEntity.setDownloadId(object.getDownloadId());
            bookEntity.setDownloadDate(object.getDownloadDate());
            bookEntity.setIsPublic(object.isPublic());
            bookEntity.setStorageFormatVersion(object.getStorageFormatVersion());

            bookEntity.setSize(object.getSize());

            for (Book.Metadata metadata : object.getMetadatas()) {
                bookEntity.addMetadata(metadata.getName(), metadata.getValue());
            }
        }
        return bookEntity;
    }

    @Override
    public List<BookEntity> transformToEntities(List<Book> Books) {
        List<BookEntity> entities = new ArrayList<>();
        for (Book book : Books) {
            // Null books are skipped, so the result can be shorter than the input.
            BookEntity bookEntity = transformToEntity(book);
            if(bookEntity != null) {
                entities.add(bookEntity);
            }
        }
        return entities;
    }

    /**
     * Derives the cover URL as cover.jpg in the directory that holds the EPUB. It returns null for
     * a null or empty URL, or when parsing or URL conversion fails.
     */
    public static String computeCoverUrl(String epubUrl) {
        if (TextUtils.isEmpty(epubUrl)) return null;

        try {
            URI epubUri = new URI(epubUrl);
            // For a path /books/42/book.epub, resolving "." gives /books/42/. For a path ending in
            // a slash, such as /books/42/book/, ".." is used so the result is also /books/42/, and
            // the file name is then appended to that base.
            URI base = epubUri.resolve(epubUri.getPath().endsWith("/")?"..":".");
            return base.toURL().toString() + "cover.jpg";

        } catch (URISyntaxException | MalformedURLException e) {
            // Parse and URL errors are only printed; the caller gets null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same base directory as computeCoverUrl, with the file name given by SearchIndex.indexName()
     * appended.
     */
    public static String computeSearchIndexUrl(String epubUrl) {
        if (TextUtils.isEmpty(epubUrl)) return null;

        try {
            URI epubUri = new URI(epubUrl);
            URI base = epubUri.resolve(epubUri.getPath().endsWith("/")?"..":".");
            return base.toURL().toString() + SearchIndex.indexName();

        } catch (URISyntaxException | MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same base directory as computeCoverUrl, with thumbnails.zip appended.
     */
    public static String computeThumbnailsUrl(String epubUrl) {
        if (TextUtils.isEmpty(epubUrl)) return null;

        try {
            URI epubUri = new URI(epubUrl);
            URI base = epubUri.resolve(epubUri.getPath().endsWith("/")?"..":".");
            return base.toURL().toString() + "thumbnails.zip";

        } catch (URISyntaxException | MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }


}
