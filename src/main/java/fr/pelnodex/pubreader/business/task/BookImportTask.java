/*
 * Imports packaged books on a background thread. Each given zip must contain a package.json with
 * an id, an epub entry path and an updated_at date. The epub is extracted, unzipped into the
 * book's resources folder and turned into a header epub, and any thumbnails and search index in
 * the package are unpacked. The book row is then added or updated through the repository. One
 * ImportProgress records per-file status and errors and is published after each file, and the
 * source file is deleted afterwards unless preferences say to keep it.
 */
package fr.pelnodex.pubreader.business.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import fr.pelnodex.pubreader.business.SearchIndex;
import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zeroturnaround.zip.ZipUtil;
import org.json.JSONObject;

public class BookImportTask extends AsyncTask<File, BookImportTask.ImportProgress, Void> {
    private static final String TAG = "a";

    public enum ImportError {
        UNAVAILABLE_SPACE, UNKNOWN, NONE
    }

    public enum ImportStatus {
        PENDING, RUNNING, SUCCESS, FAILURE
    }

    /**
     * Class maintaining information about a current import.
     */
    public static final class ImportProgress {
        /**
         * Fixed at construction from the array length, so it always equals the number of tracked
         * files.
         */
        private int total = 0;
        private List<File> files;
        private List<ImportStatus> statuses;
        private List<ImportError> errors;

        /**
         * Every file starts PENDING at the same index in files and statuses. Errors start empty
         * and grow only through addError, so they follow failure order rather than file index.
         */
        public ImportProgress(File[] importFiles) {
            files = new ArrayList<File>();
            statuses = new ArrayList<ImportStatus>();
            errors = new ArrayList<ImportError>();
            total = importFiles.length;
            for (int i = 0; i < importFiles.length; i++) {
                files.add(importFiles[i]);
                statuses.add(ImportStatus.PENDING);
            }
        }

        public final void setStatus(int index, ImportStatus status) {
            statuses.set(index, status);
        }

        public final void addError(ImportError error) {
            errors.add(error);
        }

        public final List<ImportError> getErrors() {
            return errors;
        }

        public final int getTotal() {
            return total;
        }

        /**
         * Recomputed by scanning statuses on every call, so it reflects the latest setStatus.
         */
        public final int getSuccessCount() {
            int count = 0;
            for (ImportStatus status : statuses) {
                if (status == ImportStatus.SUCCESS) {
                    count++;
                }
            }
            return count;
        }

        public final int getFailureCount() {
            int count = 0;
            for (ImportStatus status : statuses) {
                if (status == ImportStatus.FAILURE) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Relies on files and statuses sharing indices. For example, statuses [SUCCESS, FAILURE]
         * give the name of the second file only.
         */
        public final List<String> getFailedNames() {
            List<String> failedNames = new ArrayList<String>();
            for (int i = 0; i < statuses.size(); i++) {
                if (statuses.get(i) == ImportStatus.FAILURE) {
                    failedNames.add(files.get(i).getName());
                }
            }
            return failedNames;
        }
    } // ImportProgress

    private final Context context;
    /**
     * Expects a trailing time-zone designator. A string that does not match makes parse throw,
     * which the import treats as a failed file.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");

    public BookImportTask(Context context) {
        this.context = context;
    }

    /**
     * The progress object is built before the empty check, so with no files nothing is published
     * and null is returned.
     */
    private Void importFiles(File... files) {
        ImportProgress progress = new ImportProgress(files);

        if (files.length <= 0) {
            return null;
        }

        // For each file to import
        for (int i = 0; i < files.length; i++) {
            File file = files[i];

            // Initialize progress object
            progress.setStatus(i, ImportStatus.RUNNING);

            // Check if they are enough available space
            long fileSize = file.length() / 1024;
            // The size passed is in kibibytes, truncated by integer division; a 1500-byte file
            // counts as 1. This failure path continues before the try block, so the finally-based
            // deletion does not run and the source file is kept.
            if (!StorageUtils.hasEnoughSpace(context, fileSize)) {
                progress.setStatus(i, ImportStatus.FAILURE);
                progress.addError(ImportError.UNAVAILABLE_SPACE);
                publishProgress(progress);
                continue;
            }

            try {
                // Epoch placeholder; it is always overwritten by parse before the book is saved.
                Date lastUpdateDate = new Date(0);

                // Open the file as a zip file
                // Extract the document id and save the file and import it
                if (!ZipUtil.containsEntry(file, "package.json")) {
                    throw new Exception("The package.json file is missing.");
                }

                // Decodes the entry bytes with the platform default charset.
                byte[] packageJsonEntry = ZipUtil.unpackEntry(file, "package.json");
                JSONObject packageJson = new JSONObject(new String(packageJsonEntry));
                if (!packageJson.has("id")) {
                    throw new Exception("Couldn't find the book id.");
                }

                String bookId = packageJson.getString("id");

                // The id becomes a directory name under storage, so ids containing separators or
                // NUL, or equal to "." or "..", are rejected.
                if (TextUtils.isEmpty(bookId) || !isSinglePathSegment(bookId)) {
                    throw new Exception("Invalid book id.");
                }

                if (!packageJson.has("epub")) {
                    throw new Exception("Couldn't find the epub path.");
                }

                String epubPath = packageJson.getString("epub");

                if (!packageJson.has("updated_at")) {
                    throw new Exception("Couldn't find the last update date.");
                }

                String lastUpdateDateStr = packageJson.getString("updated_at");


                if (TextUtils.isEmpty(bookId)) {
                    throw new Exception("Invalid book id.");
                }

                lastUpdateDate = dateFormat.parse(lastUpdateDateStr);

                // Delete last version of the resources (File.delete cannot remove a non-empty
                // folder; the package being imported may itself lie in the book's folder)
                File dataFolder = StorageUtils.getResourcesDir(context, bookId);
                // This runs before the epub entry is checked, so a package whose epub entry is
                // missing still leaves the previous resources removed.
                StorageUtils.deleteContentsRecursively(dataFolder);

                // Extract and save epub file
                if (!ZipUtil.containsEntry(file, epubPath)) {
                    throw new Exception("Invalide package. Epub file not found.");
                }
                // The parent folders must exist before unpackEntry can write the epub there.
                StorageUtils.getBookEpubFile(context, bookId).getParentFile().mkdirs();
                ZipUtil.unpackEntry(file, epubPath, StorageUtils.getBookEpubFile(context, bookId));
                File epub = StorageUtils.getBookEpubFile(context, bookId);

                File dstBookFile = StorageUtils.getResourcesDir(context, bookId);
                // Called directly, not through execute, so the unzip runs on this background
                // thread. It returns the destination folder, or null on failure.
                File extractedFile = new UnzipTask(context).unzip(epub, dstBookFile);

                if (extractedFile == null || !extractedFile.exists()) {
                    throw new Exception("Unzip failed.");
                }

                // Renames the generated header epub onto the epub path, replacing the extracted
                // epub. A null result also ends in the catch block.
                File headerEpub = new HeaderEpubTask(context).generateHeader(extractedFile, epub);

                if (!headerEpub.exists()){
                    throw new Exception("Header epub generation fail.");
                }

                // Thumbnails are optional. Their absence is not an error, and the unzip result is
                // not checked.
                if (ZipUtil.containsEntry(file, "thumbnails.zip")){
                    File dstThumbnail = StorageUtils.getThumbnailsZipFile(context, bookId);
                    File dstThumbnailDir = StorageUtils.getThumbnailsDir(context, bookId);

                    ZipUtil.unpackEntry(file,"thumbnails.zip", dstThumbnail);
                    if (dstThumbnail.exists()){

                        new UnzipTask(context).unzip(dstThumbnail, dstThumbnailDir);
                    }
                }


                // Check if the search index exist and extract it
                String indexName = SearchIndex.indexName();
                // The search index is optional and is copied as a single file.
                if (ZipUtil.containsEntry(file, indexName)) {
                    ZipUtil.unpackEntry(file, indexName, StorageUtils.getSearchIndexFile(context, bookId));
                }

                // Update book object in the database
                Book book = ServiceLocator.getBookRepository().findBook(bookId);
                // A new book takes its id as both title and isbn, because nothing else in
                // package.json is read.
                if (book == null) {
                    book = new Book(bookId);
                    book.setTitle(bookId);
                    // The files are stored under the id, and the books table requires an isbn.
                    book.setIsbn(bookId);
                    // Server and local dates are both set to the package date, so the book appears
                    // to be in sync with that version.
                    book.setLastServerUpdateDate(lastUpdateDate);
                    book.setLastLocalUpdateDate(lastUpdateDate);
                    book.setStorageFormatVersion(1);
                    ServiceLocator.getBookRepository().addBook(book);
                } else {
                    book.setLastServerUpdateDate(lastUpdateDate);
                    book.setLastLocalUpdateDate(lastUpdateDate);
                    book.setStorageFormatVersion(1);
                    ServiceLocator.getBookRepository().updateBook(book);
                }
                progress.setStatus(i, ImportStatus.SUCCESS);
            } catch (Exception e) {
                progress.setStatus(i, ImportStatus.FAILURE);
                progress.addError(ImportError.UNKNOWN);
            } finally {
                // Runs after both success and failure. With the defaults (move off, delete on) the
                // source file is deleted; if either setting keeps it, the file stays.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean moveAfterImport = sharedPreferences.getBoolean("storage_use_sdcard_for_import", false);
                boolean deleteFileAfterImport = sharedPreferences.getBoolean("storage_delete_file_after_import", true);
                if (moveAfterImport  || !deleteFileAfterImport) {
                    // The file is kept.
                } else {
                    file.delete();
                }
            }

            // Update progress object status
            publishProgress(progress);
        }
        return null;
    }

    /**
     * For example, "book42" passes, while "a/b", "a\\b" and ".." fail.
     */
    private static boolean isSinglePathSegment(String name) {
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0
                && !".".equals(name) && !"..".equals(name);
    }

    @Override
    protected Void doInBackground(File... files) {
        return importFiles(files);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The result is always null; subclasses override finish to react once every file has been
        // processed.
        finish(aVoid);
    }

    /**
     * Called when all the files have been processed.
     */
    protected void finish(Void progress) {
        super.onPostExecute(progress);
    }

} // BookImportTask
