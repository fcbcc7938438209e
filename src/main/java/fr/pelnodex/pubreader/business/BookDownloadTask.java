/*
 * Runs one book's download as an AsyncTask: in the background it builds its sub-tasks, starts the
 * download ones on downloadExecutor, then polls every 500 ms until the sub-tasks its path waits on
 * are finished or cancelled. Before that, onPreExecute passes the book id to
 * service.cancelDownloads. runDownloads then marks the book PENDING and picks either the remote
 * path (search index, thumbnails, epub) or the local-epub path. Each sub-task is built with this
 * task, the context and the book. onCancelled passes cancellation on to the sub-tasks.
 */
package fr.pelnodex.pubreader.business;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import fr.pelnodex.pubreader.business.task.BookImportTask;
import fr.pelnodex.pubreader.business.task.DownloadTask;
import fr.pelnodex.pubreader.business.task.HeaderEpubTask;
import fr.pelnodex.pubreader.business.task.UnzipTask;
import fr.pelnodex.pubreader.domain.model.Book;

import java.io.File;
import java.util.concurrent.Executor;

final class BookDownloadTask extends AsyncTask<Book,Integer,Boolean> {

    final BookDownloadService service;
    final String bookId;
    final Context context;
    /**
     * When true the remote path is taken even if the book has a local epub URL; onCancelled uses
     * the same test to decide whether importTask is cancelled.
     */
    final boolean fullDownload;
    /**
     * Kept for the sub-tasks that receive this task; runDownloads itself starts nothing on it.
     */
    final Executor executor;
    /**
     * Executor on which runDownloads starts every download sub-task.
     */
    final Executor downloadExecutor;
    /**
     * Read by onCancelled. runDownloads works on params[0] through a local variable that shadows
     * this field.
     */
    final Book book;
    private boolean cancelled = false;

    File bookFile;
    File searchIndexFile;
    File thumbnailsDir;
    File resourcesDir;
    File thumbnailsZipFile;
    /**
     * The sub-task fields are null until runDownloads assigns them, and onCancelled dereferences
     * each of them.
     */
    public DownloadTask epubDownloadTask;
    public DownloadTask indexTask;
    public DownloadTask thumbnailsTask;
    public UnzipTask epubUnzipTask;
    public UnzipTask thumbnailsUnzipTask;
    public BookImportTask importTask;
    public HeaderEpubTask headerTask;
    BookImportTask.ImportProgress resultHolder;


    BookDownloadTask(BookDownloadService service, String bookId, Context context, boolean fullDownload, Executor executor, Executor downloadExecutor, Book book) {
        this.service = service;
        this.bookId = bookId;
        this.context = context;
        this.fullDownload = fullDownload;
        this.executor = executor;
        this.downloadExecutor = downloadExecutor;
        this.book = book;
    }

    @Override
    protected final Boolean doInBackground(Book[] params) {
        return runDownloads(params);
    }

    @Override
    protected final void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        Log.v(BookDownloadService.TAG, "onPostExecute(" + aBoolean + ")");
    }

    @Override
    protected final void onCancelled(Boolean aBoolean) {
        Log.v(BookDownloadService.TAG,"onCancelled("+aBoolean+")");
        // Every sub-task is cancelled with interruption allowed, including ones the chosen path
        // never started.
        epubDownloadTask.cancel(true);
        indexTask.cancel(true);
        thumbnailsTask.cancel(true);
        epubUnzipTask.cancel(true);
        thumbnailsUnzipTask.cancel(true);
        // importTask is cancelled only on the local-epub path, which is the same condition under
        // which runDownloads waits on it.
        if((!fullDownload) && ((book.getEpubLocalUrl()!=null) && (!book.getEpubLocalUrl().isEmpty()))){
            importTask.cancel(true);
        }
        headerTask.cancel(true);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread, so service.cancelDownloads is called with this book id before
        // doInBackground creates any sub-task.
        service.cancelDownloads(bookId);
    }

    private Boolean runDownloads(Book... params) {

        Book book = params[0];
        // The book is marked PENDING before any sub-task exists.
        service.setBookStatus(book.getId(), BookDownloadService.DownloadStatus.PENDING);

        // All seven sub-tasks are created on every run, even those the chosen path never starts,
        // because onCancelled and the wait loops read them.
        epubDownloadTask = new BookFileDownloadTask(this, context, book);
        epubUnzipTask = new EpubUnzipTask(this, context, book);
        headerTask = new EpubHeaderTask(this, context, book);
        indexTask= new IndexDownloadTask (this,context,book);
        thumbnailsTask=new ThumbnailsDownloadTask (this,context,book);
        thumbnailsUnzipTask=new ThumbnailsUnzipTask (this,context,book);
        importTask = new ImportLocalTask(this,context,book);


        // A full download, or one without a local epub URL, fetches search index, thumbnails and
        // epub remotely. Otherwise only the local URL goes through epubDownloadTask.
        if(fullDownload){
            indexTask.executeOnExecutor(downloadExecutor,Uri.parse(book.getSearchIndexUrl()));
            thumbnailsTask.executeOnExecutor(downloadExecutor,Uri.parse(book.getThumbnailsUrl()));
            epubDownloadTask.executeOnExecutor(downloadExecutor, Uri.parse(book.getEpubUrl()));
        }else{
            if((book.getEpubLocalUrl()!=null) && (!book.getEpubLocalUrl().isEmpty())){
                epubDownloadTask.executeOnExecutor(downloadExecutor, Uri.parse(book.getEpubLocalUrl()));
            }else{
                indexTask.executeOnExecutor(downloadExecutor,Uri.parse(book.getSearchIndexUrl()));
                thumbnailsTask.executeOnExecutor(downloadExecutor,Uri.parse(book.getThumbnailsUrl()));
                epubDownloadTask.executeOnExecutor(downloadExecutor, Uri.parse(book.getEpubUrl()));
            }

        }

        // Same test as the branch above: true exactly when the three remote downloads were
        // started.
        if((fullDownload) || (  (book.getEpubLocalUrl()==null) || (book.getEpubLocalUrl().isEmpty())  )) {

            // A task that is never executed stays PENDING. The loop therefore ends only once
            // epubUnzipTask, thumbnailsUnzipTask and headerTask are finished or cancelled, which
            // this method does not start, or once this task is cancelled.
            while ((!isCancelled()) && (!(epubDownloadTask.getStatus().equals(AsyncTask.Status.FINISHED) || epubDownloadTask.isCancelled()) || !(indexTask.getStatus().equals(AsyncTask.Status.FINISHED) || indexTask.isCancelled()) || !(thumbnailsTask.getStatus().equals(AsyncTask.Status.FINISHED) || thumbnailsTask.isCancelled()) || !(epubUnzipTask.getStatus().equals(AsyncTask.Status.FINISHED) || epubUnzipTask.isCancelled()) || !(thumbnailsUnzipTask.getStatus().equals(AsyncTask.Status.FINISHED) || thumbnailsUnzipTask.isCancelled()) || !(headerTask.getStatus().equals(AsyncTask.Status.FINISHED) || headerTask.isCancelled()))) {
                // Wait until every sub-task is finished or cancelled
                Log.v(BookDownloadService.TAG, "Sleep");
                try {
                    // Half-second poll. An interrupt is printed and the wait goes on.
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }else{
            // On the local-epub path only epubDownloadTask, importTask and headerTask are waited
            // on. Of these, only epubDownloadTask is started here.
            while ((!isCancelled()) && (!(epubDownloadTask.getStatus().equals(AsyncTask.Status.FINISHED) || epubDownloadTask.isCancelled()) || !(importTask.getStatus().equals(AsyncTask.Status.FINISHED) || importTask.isCancelled()) || !(headerTask.getStatus().equals(AsyncTask.Status.FINISHED) || headerTask.isCancelled()))) {
                // Wait until every sub-task is finished or cancelled
                Log.v(BookDownloadService.TAG, "Sleep");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }

        // Returns the private cancelled field, which nothing in this class assigns after its false
        // initializer.
        return cancelled;
    }

}
