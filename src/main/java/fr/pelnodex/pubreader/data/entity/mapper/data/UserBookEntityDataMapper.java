/*
 * Converts between UserBookEntity rows and LocalBook domain objects in both directions. It copies
 * the book fields shared with BookEntity, plus owner, last opened page data and date, and the
 * renamed fields described on transform. Single-item methods return null for null, and the list
 * overloads skip those nulls. Cover, search index and thumbnails URLs are not stored: transform
 * derives them through BookEntityDataMapper's helpers, and this class keeps its own static helpers
 * with the same derivation.
 */
package fr.pelnodex.pubreader.data.entity.mapper.data;

import fr.pelnodex.pubreader.business.SearchIndex;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.LocalBook;
import fr.pelnodex.pubreader.data.entity.BookEntity;
import fr.pelnodex.pubreader.data.entity.UserBookEntity;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Mapper class used to transform {@link UserBookEntity) in the data layer to {@link Book} model in the
 * model layer.
 */
public class UserBookEntityDataMapper implements DataMapper<LocalBook, UserBookEntity> {

    /**
     * Copies a stored user book into the domain model, and null gives null. Several fields are
     * carried under other names: expiration date as last sync date, associated as pinned, and
     * download limit and count as total and current page. transformToEntity uses the same pairs,
     * so change both together.
     */
    @Override
    public LocalBook transform(UserBookEntity userBookEntity) {
        LocalBook localBook = null;
        if (userBookEntity != null) {
            // The LocalBook is keyed by the entity's book id, which transformToEntity writes back
            // from getId.
            localBook = new LocalBook(userBookEntity.getBookId());
            localBook.setTitle(userBookEntity.getTitle());
            localBook.setIsbn(userBookEntity.getIsbn());
            localBook.setCreationDate(userBookEntity.getCreationDate());
            localBook.setLastServerUpdateDate(userBookEntity.getLastServerUpdateDate());
            localBook.setLastLocalUpdateDate(userBookEntity.getLastLocalUpdateDate());
            localBook.setLastServerIndexDate(userBookEntity.getLastServerIndexDate());
            localBook.setLastLocalIndexDate(userBookEntity.getLastLocalIndexDate());
            localBook.setLastSyncDate(userBookEntity.getExpirationDate());
            localBook.setEpubUrl(userBookEntity.getEpubUrl());
            localBook.setEpubLocalUrl(userBookEntity.getEpubLocalUrl());

            // These URLs are derived from the remote EPUB URL and never stored.
            localBook.setCoverUrl(BookEntityDataMapper.computeCoverUrl(userBookEntity.getEpubUrl()));
            localBook.setSearchIndexUrl(BookEntityDataMapper.computeSearchIndexUrl(userBookEntity.getEpubUrl()));
            localBook.setThumbnailsUrl(BookEntityDataMapper.computeThumbnailsUrl(userBookEntity.getEpubUrl()));

            localBook.setOwner(userBookEntity.getOwnerId());
            localBook.setLastOpenPageData(userBookEntity.getLastOpenPageData());
            localBook.setLastOpenDate(userBookEntity.getLastOpenDate());
            localBook.setPinned(userBookEntity.isAssociated());
            localBook.setTotalPages(userBookEntity.getDownloadLimit());
            localBook.setCurrentPage(userBookEntity.getDownloadCount());
            localBook.setDownloadId(userBookEntity.getDownloadId());
            localBook.setPublic(userBookEntity.isPublic());

            localBook.setDownloadDate(userBookEntity.getDownloadDate());
            localBook.setStorageFormatVersion(userBookEntity.getStorageFormatVersion());
            localBook.setSize(userBookEntity.getSize());

            // Entity metadata keys become domain metadata names, and transformToEntity maps names
            // back to keys.
            for (BookEntity.Metadata metadata : userBookEntity.getMetadatas()) {
                localBook.addMetadata(metadata.getKey(), metadata.getValue());
            }
        }
        return localBook;
    }

    @Override
    public List<LocalBook> transform(List<UserBookEntity> entities) {
        List<LocalBook> books = new ArrayList<>();
        for (UserBookEntity bookEntity : entities) {
            // Only null elements give null here, so they are dropped; a null list throws
            // NullPointerException.
            LocalBook user = transform(bookEntity);
            if (user != null) {
                books.add(user);
            }
        }
        return books;
    }

    @Override
    public UserBookEntity transformToEntity(LocalBook localBook) {
        // Returns null for a null book. Otherwise every field read by transform is written back,
        // except the three derived URLs.
        UserBookEntity userBookEntity = null;
        if (localBook != null) {
            userBookEntity = new UserBookEntity();
            userBookEntity.setBookId(localBook.getId());
            userBookEntity.setIsbn(localBook.getIsbn());

            userBookEntity.setTitle(localBook.getTitle());
            userBookEntity.setCreationDate(localBook.getCreationDate());
            userBookEntity.setLastServerUpdateDate(localBook.getLastServerUpdateDate());
            userBookEntity.setLastLocalUpdateDate(localBook.getLastLocalUpdateDate());
            userBookEntity.setLastServerIndexDate(localBook.getLastServerIndexDate());
            userBookEntity.setLastLocalIndexDate(localBook.getLastLocalIndexDate());
            userBookEntity.setExpirationDate(localBook.getLastSyncDate());

            userBookEntity.setEpubUrl(localBook.getEpubUrl());
            userBookEntity.setEpubLocalUrl(localBook.getEpubLocalUrl());

            userBookEntity.setOwnerId(localBook.getOwner());
            userBookEntity.setLastOpenPageData(localBook.getLastOpenPageData());
            userBookEntity.setLastOpenDate(localBook.getLastOpenDate());
            userBookEntity.setIsAssociated(localBook.isPinned());
            userBookEntity.setDownloadLimit(localBook.getTotalPages());
            userBookEntity.setDownloadCount(localBook.getCurrentPage());
            userBookEntity.setDownloadId(localBook.getDownloadId());
            userBookEntity.setDownloadDate(localBook.getDownloadDate());
            userBookEntity.setIsPublic(localBook.isPublic());
            userBookEntity.setStorageFormatVersion(localBook.getStorageFormatVersion());
            userBookEntity.setSize(localBook.getSize());

            for (Book.Metadata metadata : localBook.getMetadatas()) {
                userBookEntity.addMetadata(metadata.getName(), metadata.getValue());
            }
        }
        return userBookEntity;
    }

    @Override
    public List<UserBookEntity> transformToEntities(List<LocalBook> localBooks) {
        List<UserBookEntity> entities = new ArrayList<>();
        for (LocalBook p : localBooks) {
            UserBookEntity entity = transformToEntity(p);
            // Null books are skipped, so the result can be shorter than the input.
            if (entity != null) {
                entities.add(entity);
            }
        }
        return entities;
    }

    /**
     * Derives cover.jpg in the EPUB's directory like BookEntityDataMapper.computeCoverUrl, but
     * without its empty-string check first, so callers should pass a non-empty absolute URL.
     */
    public static String computeCoverUrl(String epubUrl) {
        try {
            URI epubUri = new URI(epubUrl);
            // A path ending in a slash resolves ".." and any other path resolves ".", so both
            // /books/42/book.epub and /books/42/book/ give the base /books/42/ before the file
            // name is added.
            URI base = epubUri.resolve(epubUri.getPath().endsWith("/") ? ".." : ".");
            return base.toURL().toString() + "cover.jpg";

        } catch (URISyntaxException | MalformedURLException e) {
            // Parse or URL conversion errors print a stack trace and return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same base directory as computeCoverUrl with SearchIndex.indexName() appended; it expects the
     * same non-empty input.
     */
    public static String computeSearchIndexUrl(String epubUrl) {
        try {
            URI epubUri = new URI(epubUrl);
            URI base = epubUri.resolve(epubUri.getPath().endsWith("/") ? ".." : ".");
            return base.toURL().toString() + SearchIndex.indexName();

        } catch (URISyntaxException | MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same base directory with thumbnails.zip appended, for example /books/42/thumbnails.zip for
     * /books/42/book.epub.
     */
    public static String computeThumbnailsUrl(String epubUrl) {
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
