/*
 * Performs one account sync against the web API. It checks connectivity, logs in with the password
 * held by AccountManager, creates or updates the local user row, and reconciles the local library
 * with the server's book list. Local user books absent from the server are deleted, and each
 * server book is inserted or updated with its user-book row and metadata. Per book it may queue a
 * search-index download, refresh a stale cached cover, and collect ids for two asynchronous
 * pin-status requests. performSync then waits on two latches for up to five seconds each before
 * returning.
 */
package fr.pelnodex.pubreader.core.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.DownloadBookManager;
import fr.pelnodex.pubreader.business.DownloadService;
import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.ads.AdSlideshow;
import fr.pelnodex.pubreader.data.entity.BookEntity;
import fr.pelnodex.pubreader.data.entity.UserBookEntity;
import fr.pelnodex.pubreader.data.entity.UserEntity;
import fr.pelnodex.pubreader.data.dao.SqliteLibraryDao;
import fr.pelnodex.pubreader.data.net.api.ApiService;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.LocalBook;
import fr.pelnodex.pubreader.storage.NetworkUtils;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

//~--- classes ----------------------------------------------------------------

public class SyncHelper {
    static final String TAG = "c";
    private Context context;

    //~--- constructors -------------------------------------------------------

    public SyncHelper(Context context) {
        this.context = context;
    }

    //~--- methods ------------------------------------------------------------

    public static void requestManualSync(Account account, boolean now) {
        // A null account is ignored. The force extra reaches SyncAdapter in its extras bundle, and
        // the expedited extra asks the framework to run the sync ahead of queued ones.
        if (account != null) {
            Bundle extras = new Bundle();

            extras.putBoolean("force", true);
            extras.putBoolean("expedited", now);
            ContentResolver.requestSync(account, "com.samirediteur.isamir", extras);
        }
    }

    /**
     * Runs on the caller's thread. It throws IOException with a localized message when offline,
     * when login returns no user, or when the book list is null.
     */
    public final void performSync(Account account, SyncResult syncResult, int currentVersion) throws IOException {
        if (!NetworkUtils.isOnline(this.context)) {
            throw new IOException(this.context.getResources().getString(R.string.shelf_error_sync_no_network));
        } else {
            PreferenceManager.getDefaultSharedPreferences(this.context);
            String username = account.name;
            AccountManager am = AccountManager.get(this.context);
            String password = am.getPassword(account);

            NetworkUtils.isOnline(this.context);

            ApiService apiService = ServiceLocator.getWebService();
            SqliteLibraryDao localData = new SqliteLibraryDao(this.context);
            UserEntity apiUser = apiService.authenticate(username, password);

            // A null user means the login failed, and the sync stops before anything is written
            // locally.
            if (apiUser == null) {
                throw new IOException(this.context.getResources().getString(R.string.shelf_auth_error_server_unreachable));
            } else {
                UserEntity localUser = localData.getUser(apiUser.getUsername());

                // The local user row is keyed by the server username. A new row uses the username
                // as its user id as well.
                if (localUser == null) {
                    localUser = new UserEntity();
                    localUser.setUserId(apiUser.getUsername());
                    localUser.setUsername(apiUser.getUsername());
                    localUser.setPassword(apiUser.getPassword());
                    localData.insertUser(localUser);
                } else {
                    localUser.setUsername(apiUser.getUsername());
                    localUser.setPassword(apiUser.getPassword());
                    localData.updateUser(localUser);
                }

                apiUser.getUsername();

                Collection apiBooks = apiService.getBooks();

                // A null book list aborts the sync after the user row has already been saved.
                if (apiBooks == null) {
                    throw new IOException(this.context.getResources().getString(R.string.shelf_auth_error_server_unreachable));
                } else {

                    // delete app userBooks that are not in apiBooks.
                    Iterator userBookIterator = localData.listUserBooks(apiUser.getUsername()).iterator();

                    // Each local user book is compared with every server book by id, so the cost
                    // grows with both counts: 50 local and 50 server books take up to 2500
                    // comparisons.
                    while (userBookIterator.hasNext()) {
                        UserBookEntity userBookEntity = (UserBookEntity) userBookIterator.next();
                        boolean bDoRemove = true;
                        Iterator syncedBooks = apiBooks.iterator();

                        while (syncedBooks.hasNext()) {
                            BookEntity apiBook = (BookEntity) syncedBooks.next();

                            if (apiBook.getBookId().equals(userBookEntity.getBookId())) {
                                bDoRemove = false;

                                break;
                            }
                        }

                        if (bDoRemove) {
                            // Deletion uses the row's own book id and owner id.
                            localData.deleteUserBook(userBookEntity.getBookId(), userBookEntity.getOwnerId());
                        }
                    }

                    ArrayList<String> bookIds = new ArrayList<>();

                    Iterator bookIterator;

                    for (bookIterator = apiBooks.iterator(); bookIterator.hasNext(); ) {
                        BookEntity apiBook = (BookEntity) bookIterator.next();

                        bookIds.add(apiBook.getBookId());
                    }

                    // Ids of books with a file or download that are not pinned go to
                    // publicBookIds. Ids of pinned books with neither a file nor a download go to
                    // privateBookIds. Each list feeds one status request below.
                    ArrayList<String> publicBookIds = new ArrayList<>();
                    ArrayList<String> privateBookIds = new ArrayList<>();

                    for (bookIterator = apiBooks.iterator(); bookIterator.hasNext(); ) {
                        BookEntity bookEntity = (BookEntity) bookIterator.next();
                        BookEntity appUserBookEntity = localData.getBook(bookEntity.getBookId());

                        // A book missing locally is inserted together with a new user-book row and
                        // its metadata. An existing book row is overwritten field by field from
                        // the server copy.
                        if (appUserBookEntity == null) {
                            UserBookEntity newUserBook = new UserBookEntity();

                            newUserBook.setOwnerId(apiUser.getUserId());
                            newUserBook.setBookId(bookEntity.getBookId());
                            // Each server book must be a UserBookEntity for these casts. The
                            // download limit, count and expiry come from it.
                            newUserBook.setDownloadLimit(((UserBookEntity) bookEntity).getDownloadLimit());
                            newUserBook.setDownloadCount(((UserBookEntity) bookEntity).getDownloadCount());
                            newUserBook.setExpirationDate(((UserBookEntity) bookEntity).getExpirationDate());
                            newUserBook.setEpubLocalUrl(bookEntity.getEpubLocalUrl());
                            localData.insertUserBook(newUserBook);
                            localData.insertBook(bookEntity);
                            localData.insertBookMetadata(bookEntity);
                        } else {
                            appUserBookEntity.setIsPublic(bookEntity.isPublic());
                            appUserBookEntity.setEpubUrl(bookEntity.getEpubUrl());
                            appUserBookEntity.setEpubLocalUrl(bookEntity.getEpubLocalUrl());
                            appUserBookEntity.setCreationDate(bookEntity.getCreationDate());
                            appUserBookEntity.setIsbn(bookEntity.getIsbn());
                            appUserBookEntity.setLastServerUpdateDate(bookEntity.getLastServerUpdateDate());
                            appUserBookEntity.setLastServerIndexDate(bookEntity.getLastServerIndexDate());
                            appUserBookEntity.setTitle(bookEntity.getTitle());
                            appUserBookEntity.setSize(bookEntity.getSize());
                            // The user-book row is looked up on its own. A missing one is created
                            // from the server values; an existing one is updated with them.
                            UserBookEntity userBook = localData.getUserBook(appUserBookEntity.getBookId(), apiUser.getUserId());

                            if (userBook == null) {
                                userBook = new UserBookEntity();
                                userBook.setOwnerId(apiUser.getUserId());
                                userBook.setBookId(appUserBookEntity.getBookId());
                                userBook.setDownloadLimit(((UserBookEntity) bookEntity).getDownloadLimit());
                                userBook.setDownloadCount(((UserBookEntity) bookEntity).getDownloadCount());
                                userBook.setExpirationDate(((UserBookEntity) bookEntity).getExpirationDate());
                                userBook.setEpubLocalUrl(bookEntity.getEpubLocalUrl());
                                localData.insertUserBook(userBook);
                            } else {
                                userBook.setDownloadLimit(((UserBookEntity) bookEntity).getDownloadLimit());
                                userBook.setDownloadCount(((UserBookEntity) bookEntity).getDownloadCount());
                                userBook.setExpirationDate(((UserBookEntity) bookEntity).getExpirationDate());
                                userBook.setEpubLocalUrl(bookEntity.getEpubLocalUrl());
                                localData.updateUserBook(userBook);
                            }

                            localData.updateBook(appUserBookEntity);
                            // Metadata is replaced by deleting and reinserting it, not merged.
                            localData.deleteBookMetadata(bookEntity.getBookId());
                            localData.insertBookMetadata(bookEntity);
                        }

                        Book book = ServiceLocator.getBookRepository().getBook(bookEntity.getBookId());
                        LocalBook localBook = ServiceLocator.getUserBookRepository().getLocalBook(bookEntity.getBookId(), apiUser.getUserId());
                        DownloadBookManager.getInstance();
                        // A book counts as present when the download manager reports it, or its
                        // status is successful, running or pending. Any other status falls through
                        // to the file check.
                        boolean isDownloading = DownloadBookManager.isDownloading(book.getId()) || book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL || book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_RUNNING || book.getDownloadStatus() == Book.DownloadStatus.DOWNLOAD_STATUS_PENDING;
                        File epubFile = StorageUtils.getBookEpubFile(this.context, book.getIsbn());

                        if (epubFile.exists() || isDownloading) {
                            if (!localBook.isPinned()) {
                                publicBookIds.add(book.getId());
                            }

                            // re-download the index when it is missing or older than the server's index date
                            File indexFile = StorageUtils.getSearchIndexFile(this.context, book.getIsbn());
                            boolean indexExists = indexFile.exists();
                            // lastModified returns 0 for a missing file, which dates to the epoch,
                            // so a missing index also reads as outdated.
                            boolean indexOutdated = new Date(indexFile.lastModified()).before(book.getLastServerIndexDate());

                            if (!indexExists || indexOutdated) {
                                // The index is fetched from the book's search index URL into
                                // the local index file.
                                DownloadService.startIndexDownload(this.context, book.getId(), Uri.parse(book.getSearchIndexUrl()), Uri.fromFile(indexFile));
                            }
                        } else {
                            // A pinned book with no file and no download is sent for the private
                            // status check.
                            if (localBook.isPinned()) {
                                privateBookIds.add(book.getId());
                            }

                        }

                        // refresh the cached cover when it is missing or older than the server's update date
                        String coverUrl = book.getCoverUrl();
                        // findInCache returns null when the URL has no disk-cache entry. Both
                        // flags then stay false, which forces a reload.
                        File cacheFile = DiskCacheUtils.findInCache(coverUrl, ImageLoader.getInstance().getDiskCache());
                        boolean cacheExists = false;
                        boolean coverOutdated = false;

                        if (cacheFile != null) {
                            cacheExists = cacheFile.exists();

                            Date lastModifiedDate = book.getLastServerUpdateDate();
                            boolean serverCoverNewer = false;

                            // The cover counts as outdated only when the server date is strictly
                            // after the cached file's time; equal times count as current.
                            serverCoverNewer = lastModifiedDate.after(new Date(cacheFile.lastModified()));

                            coverOutdated = serverCoverNewer;
                        }

                        if (cacheExists && !coverOutdated) {
                            // The cover refresh is the last step for each book, so continue skips
                            // only that refresh.
                            continue;
                        }

                        // Lifts the loader's block on network downloads, so the reload below can
                        // fetch from the server.
                        ImageLoader.getInstance().denyNetworkDownloads(false);

                        File file = ImageLoader.getInstance().getDiskCache().get(coverUrl);

                        if (file != null && file.exists()) {
                            // The stale disk file and memory entry are removed first, so
                            // loadImageSync fetches the cover anew instead of returning the cached
                            // copy.
                            file.delete();
                        }

                        MemoryCacheUtils.removeFromCache(coverUrl, ImageLoader.getInstance().getMemoryCache());
                        // loadImageSync blocks this sync thread until the image is loaded.
                        ImageLoader.getInstance().loadImageSync(coverUrl);
                    }

                    // Each latch starts at 1. Its callback counts it down, or it is counted down
                    // at once when its id list is empty, so an empty list adds no wait.
                    CountDownLatch latch = new CountDownLatch(1);

                    if (publicBookIds.size() > 0) {
                        ServiceLocator.getWebService().fetchStatuses(publicBookIds, new PublicBookCallback(this, publicBookIds, username, latch));
                    } else {
                        latch.countDown();
                    }

                    CountDownLatch latch2 = new CountDownLatch(1);

                    if (privateBookIds.size() > 0) {
                        ServiceLocator.getWebService().fetchStatusMap(privateBookIds, new PrivateBookCallback(this, privateBookIds, username, latch2));
                    } else {
                        latch2.countDown();
                    }

                    AdSlideshow.isEnabled();

                    try {
                        // Each wait gives up after five seconds, so slow replies delay the sync by
                        // at most about ten seconds in total.
                        latch.await(5L, TimeUnit.SECONDS);
                        latch2.await(5L, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // An interrupt ends the waiting early, and the sync then returns normally.
                        e.printStackTrace();
                    }

                }
            }
        }
    }
}
