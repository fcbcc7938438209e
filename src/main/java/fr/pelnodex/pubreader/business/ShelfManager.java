/*
 * Builds and maintains a user's shelves in a DefaultLibrary and handles opening, downloading,
 * refreshing and deleting books. loadModel reloads the user's books from the repository and sets
 * each book's download status from the download service and the epub file on disk. It then
 * attaches one download listener per book and fills the to-update, last-read, all-books and public
 * shelves. Actions that need the server go through the web service with callback objects. The
 * inner DownloadListener keeps the library's download state and the to-update shelf in step with
 * download events.
 */
package fr.pelnodex.pubreader.business;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.data.net.api.ApiService;
import fr.pelnodex.pubreader.domain.model.UserAccount;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.domain.model.LocalBook;
import fr.pelnodex.pubreader.domain.model.Shelf;
import fr.pelnodex.pubreader.library.DefaultLibrary;
import fr.pelnodex.pubreader.library.Library;
import fr.pelnodex.pubreader.presentation.navigation.Navigator;
import fr.pelnodex.pubreader.storage.NetworkUtils;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ShelfManager
{

    /**
     * Used for resources, storage paths, network checks and the account manager, and held for the
     * manager's whole lifetime.
     */
    final Context appContext;
    /**
     * The library's name serves as the current user id; reloadShelf reads it and switchUser
     * changes it.
     */
    DefaultLibrary store;

    static final String TAG;
    /**
     * Registered on the library in the constructor, and given this manager.
     */
    private Library.LibraryListener modelListener;

    static
    {
        TAG = "q";
    }

    public ShelfManager(Context context, DefaultLibrary library)
    {
        this.modelListener = new UserChangeListener(this);
        this.appContext = context;
        this.store = library;
        library.addListener(this.modelListener);
    }

    public final Library getStore()
    {
        return this.store;
    }

    /**
     * Rebuilds everything for the user whose id is the library's name. An empty name does nothing.
     */
    public final void reloadShelf()
    {
        this.loadModel(this.store.getName());
    }

    /**
     * Replaces the library's books and shelves with the user's current data. A null or empty user
     * id does nothing, since TextUtils.isEmpty is true for both.
     */
    private void loadModel(String userId)
    {
        if(!TextUtils.isEmpty(userId))
        {
            List userBooks = ServiceLocator.getUserBookRepository().getUserBooks(userId);
            // Shelves, books and download listeners are cleared before the loop, so each reload
            // starts from the repository's list and registers one new listener per book.
            this.store.clearShelves();
            this.store.clearBooks();
            DownloadBookManager.getInstance().clearDownloadListeners();
            Iterator userBookIterator = userBooks.iterator();

            while(userBookIterator.hasNext())
            {
                LocalBook localBook = (LocalBook)userBookIterator.next();
                this.store.addBook((Book) localBook);
                File epubFile = StorageUtils.getBookEpubFile(this.appContext, localBook.getIsbn());
                // The epub file decides the result in two cases. A SUCCESS report with no file on
                // disk gives UNKNOWN. A status outside the four cases gives SUCCESSFUL when the
                // file exists, and otherwise stays UNKNOWN.
                Book.DownloadStatus status = Book.DownloadStatus.DOWNLOAD_STATUS_UNKNOWN;
                switch(BookDownloadService.getBookStatus(localBook.getId()))
                {
                    case PENDING:
                        status = Book.DownloadStatus.DOWNLOAD_STATUS_PENDING;
                        break;
                    case RUNNING:
                        status = Book.DownloadStatus.DOWNLOAD_STATUS_RUNNING;
                        break;
                    case SUCCESS:
                        if(epubFile.exists())
                        {
                            status = Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL;
                        }
                        else
                        {
                            status = Book.DownloadStatus.DOWNLOAD_STATUS_UNKNOWN;
                        }
                        break;
                    case FAILED:
                        status = Book.DownloadStatus.DOWNLOAD_STATUS_FAILED;
                        break;
                    default:
                        if(epubFile.exists())
                        {
                            status = Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL;
                        }
                }

                localBook.setDownloadStatus(status);
                // The same LocalBook is passed both as the listener's book and as its localBook.
                DownloadBookManager.getInstance().
                        addDownloadListener(localBook.getId(), new ServerDownloadListener(this, localBook, localBook));
            }

            // Each shelf is created and added only when missing; in both cases its books are then
            // added again. This shelf receives the books to update.
            Shelf toUpdateShelf = this.store.findShelf("to_update_collection");
            if(toUpdateShelf == null)
            {
                toUpdateShelf = this.createToUpdateCollection();
                this.store.addShelf(toUpdateShelf);
                Iterator bookIterator = this.store.getBooksToUpdate().iterator();

                while(bookIterator.hasNext())
                {
                    Book book = (Book)bookIterator.next();
                    this.store.addBookToShelf(book, toUpdateShelf);
                }
            }
            else
            {
                Iterator bookIterator = this.store.getBooksToUpdate().iterator();

                while(bookIterator.hasNext())
                {
                    Book book = (Book)bookIterator.next();
                    this.store.addBookToShelf(book, toUpdateShelf);
                }
            }

            boolean authenticated = ServiceLocator.getAuthManager().isAuthenticated();
            boolean offline = ServiceLocator.getAuthManager().isOffline();
            // Flavour check: the second flavour keeps this shelf for signed-in, online users only
            if(!"bluepress".equals("redpress") || authenticated && !offline)
            {
                // As the two constants stand, the equals call is false, so this block runs for
                // every user. The shelf receives the books returned by getRecentBooks(5).
                Shelf lastReadShelf = this.store.findShelf("last_read_collection");
                if(lastReadShelf == null)
                {
                    lastReadShelf = this.createLastReadCollection();
                    this.store.addShelf(lastReadShelf);
                    Iterator bookIterator = this.store.getRecentBooks(5).iterator();

                    while(bookIterator.hasNext())
                    {
                        Book book = (Book)bookIterator.next();
                        this.store.addBookToShelf(book, lastReadShelf);
                    }
                }
                else
                {
                    Iterator bookIterator = this.store.getRecentBooks(5).iterator();

                    while(bookIterator.hasNext())
                    {
                        Book book = (Book)bookIterator.next();
                        this.store.addBookToShelf(book, lastReadShelf);
                    }
                }
            }

            // Receives the private books; the public shelf below receives the public books.
            Shelf allBooksShelf = this.store.findShelf("all_book_collection");
            Iterator bookIterator;
            Book book;
            if(allBooksShelf == null)
            {
                allBooksShelf = this.createAllBookCollection();
                this.store.addShelf(allBooksShelf);
                bookIterator = this.store.getPrivateBooks().iterator();

                while(bookIterator.hasNext())
                {
                    book = (Book)bookIterator.next();
                    this.store.addBookToShelf(book, allBooksShelf);
                }
            }
            else
            {
                bookIterator = this.store.getPrivateBooks().iterator();

                while(bookIterator.hasNext())
                {
                    book = (Book)bookIterator.next();
                    this.store.addBookToShelf(book, allBooksShelf);
                }
            }

            Shelf publicShelf = this.store.findShelf("public_collection");
            if(publicShelf == null)
            {
                publicShelf = this.createPublicCollection();
                this.store.addShelf(publicShelf);
                bookIterator = this.store.getPublicBooks().iterator();

                while(bookIterator.hasNext())
                {
                    book = (Book)bookIterator.next();
                    this.store.addBookToShelf(book, publicShelf);
                }
            }
            else
            {
                bookIterator = this.store.getPublicBooks().iterator();

                while(bookIterator.hasNext())
                {
                    book = (Book)bookIterator.next();
                    this.store.addBookToShelf(book, publicShelf);
                }
            }
        }

    }

    /**
     * Switches only to a non-empty id that differs from the current name, and only while the
     * library has no profile. For example, with the name "u1", switchUser("u1") does nothing,
     * while switchUser("u2") renames the library and reloads it.
     */
    public final void switchUser(String userId)
    {
        if(!TextUtils.isEmpty(userId) && this.store.getProfile() == null
                && !TextUtils.equals(this.store.getName(), userId))
        {
            this.store.setName(userId);
            this.reloadShelf();
        }
    }

    /**
     * Each create method names a shelf by its fixed id and sets a localized description. loadModel
     * calls them only when findShelf finds no shelf with that id.
     */
    private Shelf createToUpdateCollection()
    {
        Shelf shelf = new Shelf("to_update_collection");
        Resources resources = this.appContext.getResources();
        shelf.setDescription(resources.getString(R.string
                .shelf_collection_to_update_label));
        return shelf;
    }

    private Shelf createLastReadCollection()
    {
        Shelf shelf = new Shelf("last_read_collection");
        Resources resources = this.appContext.getResources();
        shelf.setDescription(resources.getString(R.string
                .shelf_collection_last_read_label));
        return shelf;
    }

    private Shelf createAllBookCollection()
    {
        Shelf shelf = new Shelf("all_book_collection");
        Resources resources = this.appContext.getResources();
        shelf.setDescription(resources.getString(R.string
                .shelf_collection_my_book_title));
        return shelf;
    }

    private Shelf createPublicCollection()
    {
        Shelf shelf = new Shelf("public_collection");
        Resources resources = this.appContext.getResources();
        shelf.setDescription(resources.getString(R.string
                .shelf_collection_public_title));
        return shelf;
    }



    /**
     * Opens the reader first, then records the current time as the open date and puts the book at
     * the front of the last-read shelf. Unlike openBook, it checks neither pinning, sync state nor
     * the flavour, so the last-read shelf must already exist. With five books on the shelf, the
     * insert makes six, and the book then at index 5, the last one, is removed, which keeps five.
     */
    public final void openBookById(String bookId, String userId, String idRef, String
            folio, String cfi, Context context)
    {
        Navigator.openBookReaderWithTitles(bookId, userId, idRef, folio, cfi, context);
        Book book = this.store.findBook(bookId);
        this.store.setOpenDate((LocalBook)book, new Date());
        Shelf lastReadShelf = this.store.findShelf("last_read_collection");
        this.store.insertBookIntoShelf(0, book, lastReadShelf);
        if(lastReadShelf.getBooks().size() > 5)
        {
            this.store.removeBookFromShelf(lastReadShelf.getBooks().get(5), lastReadShelf);
        }

    }
    /**
     * Opens the reader only when the book is pinned and not synced. A synced book does nothing,
     * and an unpinned unsynced one shows the download-limit toast. The last-read shelf is updated
     * under the same flavour condition as in loadModel.
     */
    public final void openBook(Book book, Context context)
    {
        // The book must be a LocalBook; otherwise the cast throws.
        boolean synced = ((LocalBook)book).isSynced();
        if(((LocalBook)book).isPinned() && !synced)
        {
            Navigator.openBookReader(book.getId(), this.store.getName(), context);
            this.store.setOpenDate((LocalBook)book, new Date());
            boolean authenticated = ServiceLocator.getAuthManager().isAuthenticated();
            boolean offline = ServiceLocator.getAuthManager().isOffline();
            if(!"bluepress".equals("redpress") || authenticated && !offline)
            {
                Shelf lastReadShelf = this.store.findShelf("last_read_collection");
                this.store.insertBookIntoShelf(0, book, lastReadShelf);
                if(lastReadShelf.getBooks().size() > 5)
                {
                    this.store.removeBookFromShelf(lastReadShelf.getBooks().get(5), lastReadShelf);
                }
            }
        }
        else if(!synced)
        {
            Toast.makeText(context, R.string
                    .shelf_download_limit_reached_message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Offline, the call is dropped without notice. Online, the book and the caller's context
     * travel in a UserBooksCallback to fetchBooks.
     */
    public final void openBookWhenOnline(Book book, Context context)
    {
        if(NetworkUtils.isOnline(this.appContext))
        {
            ServiceLocator.getWebService().fetchBooks(new UserBooksCallback(this,
                    book, context));
        }

    }

    /**
     * Needs size * 1024 bytes free, the size being taken as KB; for example, a size of 300 needs
     * 307,200 bytes. The int product overflows above a size of 2,097,151. Offline, nothing
     * happens whether or not a listener is given. Without enough space, the listener's
     * onBookSelected is called.
     */
    public final void fetchBook(Book book, final ShelfListener listener, boolean flag)
    {
        int size = book.getSize();
        if(StorageUtils.hasFreeSpace(this.appContext, size * 1024))
        {
            if(NetworkUtils.isOnline(this.appContext))
            {
                // The book, the listener and the flag travel in a BookDownloadCallback handed to
                // toggleFlag. With a null listener, as downloadBook passes, a lack of space goes
                // unreported.
                ServiceLocator.getWebService().toggleFlag(book.getId(), new BookDownloadCallback
                        (this, book, listener, flag));
            }
            else if(listener != null)
            {
                return;
            }
        }
        else
        {
            if(listener != null)
            {
                listener.onBookSelected(book);
            }

        }
    }

    /**
     * Handles each local account whose copy of the book is pinned. It looks up that account's
     * password in the device AccountManager by matching account names to the user's email, then
     * calls setFlag with a CounterDecrementCallback. The same resultListener is given to the
     * callback of every such account.
     */
    private void authorizeOnAccounts(Book book, final ApiService.ResultListener<Boolean>
            resultListener) {
        List accounts = getAuthorizedAccounts(book, true);
        Iterator accountIterator = accounts.iterator();

        while(true) {
            while(accountIterator.hasNext()) {
                UserAccount account = (UserAccount)accountIterator.next();
                LocalBook userBook = ServiceLocator.getUserBookRepository().getUserBook(book.
                        getId(), account.getUsername());
                // getAuthorizedAccounts already kept only the pinned copies; the copy is read
                // again here and checked before the server call.
                if(userBook.isPinned()) {
                    String password = null;
                    Account[] deviceAccounts = AccountManager.get(this.appContext).getAccountsByType
                            ("com.samirediteur.isamir");
                    int accountCount = deviceAccounts.length;

                    // Scans every device account of the app's type. When several names match the
                    // email, the last match's password is kept; with no match, password stays null
                    // and setFlag receives null.
                    for(int index = 0; index < accountCount; ++index) {
                        Account deviceAccount = deviceAccounts[index];
                        AccountManager.get(this.appContext).getPassword(deviceAccount);
                        if(TextUtils.equals(deviceAccount.name, account.getEmail())) {
                            password = AccountManager.get(this.appContext).getPassword(deviceAccount);
                        }
                    }

                    ApiService webService = ServiceLocator.getWebService();
                    String email = account.getEmail();
                    String accountPassword = password;
                    String bookId = book.getId();
                    CounterDecrementCallback callback = new CounterDecrementCallback(this,
                            account, userBook, resultListener);
                    webService.setFlag(email, accountPassword, bookId, callback);
                    continue;
                }
            }

            return;
        }
    }

    /**
     * Cancels any running download first. It then runs DeleteBookTask in the background and asks
     * the server about the book's flag, and BookUpdateCallback receives the answer.
     */
    public final void deleteBook(Book book)
    {
        DownloadBookManager.getInstance().cancelDownload(book.getId());
        this.updateBookStatus(book);
        ServiceLocator.getWebService().hasFlag(book.getId(), new BookUpdateCallback
                (this, book));
    }

    /**
     * Refreshes the book's status and server flags first, then fetches the book with no listener.
     */
    public final void downloadBook(Book book){
        this.refreshBook(book);
        this.fetchBook(book, (ShelfListener)null, false);

    }

    public final void cancelDownload(Book book)
    {
        DownloadBookManager.getInstance().cancelDownload(book.getId());
    }

    /**
     * Runs DeleteBookTask, then lets authorizeOnAccounts flag the book for each account holding a
     * pinned copy. BookRefreshCallback receives the results.
     */
    public final void refreshBook(Book book)
    {
        this.updateBookStatus(book);
        this.authorizeOnAccounts(book, new BookRefreshCallback(this, book));
    }

    /**
     * Runs asynchronously, so the calls that follow it in deleteBook and refreshBook do not wait
     * for it to finish.
     */
    private void updateBookStatus(Book book)
    {
        (new DeleteBookTask(this, book)).execute(new Void[0]);
    }

    /**
     * Collects the local user accounts whose copy of the book exists and is pinned, in repository
     * order. Returns an empty list when the repository gives no users.
     */
    public static List<UserAccount> getAuthorizedAccounts(Book book, boolean flag)
    {
        List users = ServiceLocator.getUserRepository().getAllUsers();
        ArrayList authorized = new ArrayList();
        if(users != null)
        {
            Iterator userIterator = users.iterator();

            while(true)
            {
                while(userIterator.hasNext())
                {
                    UserAccount account = (UserAccount)userIterator.next();
                    LocalBook userBook = ServiceLocator.getUserBookRepository().getUserBook(book.getId(), account.getUsername());
                    if(userBook != null && userBook.isPinned())
                    {
                        authorized.add(account);
                    }
                }

                return authorized;
            }
        }
        else
        {
            return authorized;
        }
    }




    /**
     * Maps download events for one book onto the library's download state. Every event except
     * start and progress also removes the listener from DownloadBookManager, so a finished, failed
     * or canceled download stops updating this book.
     */
    class DownloadListener implements DownloadBookManager.DownloadListener
    {
        final Book book;

        public DownloadListener(Book book)
        {
            this.book = book;
        }



        @Override
        public void onDownloadStart(String bookId)
        {
            ((LocalBook)this.book).setPinned(false);
            ServiceLocator.getUserBookRepository().saveUserBook((LocalBook)this.book);
            // Shows the book as running at 0%. ServerDownloadListener calls this method before it
            // pins the book.
            ShelfManager.this.store.updateDownloadState(this.book, -1,
                    Book.DownloadStatus.DOWNLOAD_STATUS_RUNNING, 0, new Date(0L));
        }

        @Override
        public final void onDownloadProgress(String bookId, long downloaded, long total, int progress)
        {
            // Apart from success, each update passes the epoch as the date; only success stamps
            // the current time together with a progress of 100.
            ShelfManager.this.store.updateDownloadState(this.book, -1,
                    Book.DownloadStatus.DOWNLOAD_STATUS_RUNNING, progress, new Date(0L));
        }

        @Override
        public void onDownloadCancel(String bookId)
        {
            // The server is asked about the book before the listener is dropped and the state is
            // set to canceled.
            ServiceLocator.getWebService().hasFlag(this.book.getId(), new
                    NestedBookUpdateCallback(this));
            DownloadBookManager.getInstance().removeDownloadListener(bookId, this);
            ShelfManager.this.store.updateDownloadState(this.book, -1,
                    Book.DownloadStatus.DOWNLOAD_STATUS_CANCELED, 0, new Date(0L));
        }

        @Override
        public final void onDownloadSuccess(String bookId)
        {
            DownloadBookManager.getInstance().removeDownloadListener(bookId, this);
            ShelfManager.this.store.updateDownloadState(this.book, -1,
                    Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL, 100, new Date());
            // Requires the to_update_collection shelf, which loadModel creates; if it is absent
            // this throws.
            if(ShelfManager.this.store.findShelf("to_update_collection").containsBookId(this.book.getId()))
            {
                ShelfManager.this.store.removeBookFromShelf(this.book, ShelfManager.this.store.findShelf("to_update_collection"));
            }

        }

        @Override
        public void onDownloadFailure(String bookId)
        {
            DownloadBookManager.getInstance().removeDownloadListener(bookId, this);
            ShelfManager.this.store.updateDownloadState(this.book, -1,
                    Book.DownloadStatus.DOWNLOAD_STATUS_FAILED, 0, new Date(0L));
        }

        @Override
        public void onInsufficientStorage(String bookId)
        {
            // Insufficient storage is recorded in the same way as a failure.
            DownloadBookManager.getInstance().removeDownloadListener(bookId, this);
            ShelfManager.this.store.updateDownloadState(this.book, -1,
                    Book.DownloadStatus.DOWNLOAD_STATUS_FAILED, 0, new Date(0L));
        }
    }

    public interface ShelfListener
    {
        void onShelfUpdated();

        /**
         * fetchBook calls this when free space is short.
         */
        void onBookSelected(Book book);
    }

}
