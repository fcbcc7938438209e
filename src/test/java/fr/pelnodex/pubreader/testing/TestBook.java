/*
 * Puts a small book on disk from inline strings: the unzipped files under the resources folder,
 * two of them encrypted with the key derived from the ISBN, and a two-entry header zip. It also
 * provides the steps that follow: database rows like the sync's, a ReaderManager load, and a
 * started ReaderActivity, each waiting with Await. install and storeAsTheSyncDoes must both run
 * before openReader.
 */
package fr.pelnodex.pubreader.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.content.ReaderManager;
import fr.pelnodex.pubreader.core.crypto.ReaderKeys;
import fr.pelnodex.pubreader.data.dao.SqliteLibraryDao;
import fr.pelnodex.pubreader.data.entity.UserBookEntity;
import fr.pelnodex.pubreader.data.entity.UserEntity;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderActivity;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.EpubReaderFragment;
import fr.pelnodex.pubreader.reader.BookData;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A small downloaded book as the download leaves it on disk: epubs/ISBN/ISBN.epub (the header
 * holding the package) and the unzipped content in epubs/ISBN/resources/. Spine: chapter1,
 * chapter2 (both linear) and notes (non-linear); nav.xhtml has a table of contents, a page list
 * and the book's resource table (nav.pelnodex-lda: "Chapitre 1" with a video and a PDF, "Chapitre
 * 2" with a PDF). chapter1.xhtml and images/figure.png are stored encrypted with the book's file
 * key, as the publisher ships them; the other files are plain. The OPF has one manifest item a
 * line, as the app's regular-expression lookup of the nav document expects. The steps that put it
 * before the reader (the sync's rows, the reader's load, the reader screen) are here too.
 */
public final class TestBook {

    /**
     * Used as the folder name, the book id, the ISBN column and the input of the file key.
     */
    public static final String ISBN = "9782000000017";
    /**
     * Stored only inside the encrypted chapter1.xhtml, so finding it in served content shows
     * decryption worked.
     */
    public static final String CHAPTER1_TEXT = "Il etait une fois";
    /** A PNG file's first bytes (a real image is not needed to be served). */
    public static final byte[] FIGURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R'};

    private TestBook() {
    }

    /**
     * Writes the book and returns its (unsaved) Book row.
     */
    public static Book install(Context context) throws Exception {
        File root = StorageUtils.getResourcesDir(context, ISBN);
        // One key for every encrypted file of the book, derived from the ISBN alone.
        String fileKey = ReaderKeys.buildFileKey(ISBN);
        // The container points at OEBPS/content.opf, so every href in the OPF and nav resolves
        // against "OEBPS/".
        String container = "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>";
        // The nav item shares its line with the manifest start tag; every other item is put on its
        // own line by a leading "\n".
        String opf = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">" + ISBN + "</dc:identifier>"
                + "<dc:title>Livre de test</dc:title><meta property=\"rendition:layout\">reflowable</meta></metadata>"
                + "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                + "\n<item id=\"chapter1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "\n<item id=\"chapter2\" href=\"chapter2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "\n<item id=\"notes\" href=\"notes.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "\n<item id=\"figure\" href=\"images/figure.png\" media-type=\"image/png\"/></manifest>"
                + "<spine><itemref idref=\"chapter1\"/><itemref idref=\"chapter2\"/><itemref idref=\"notes\" linear=\"no\"/></spine></package>";
        // The resource links name video1.xhtml, doc1.pdf and doc2.pdf, but none of those files is
        // written here.
        String nav = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">"
                + "<head><title>Sommaire</title></head><body>"
                + "<nav epub:type=\"toc\"><ol><li><a href=\"chapter1.xhtml\">Chapitre 1</a><ol><li><a href=\"chapter1.xhtml#s2\">Section 1.2</a></li></ol></li>"
                + "<li><a href=\"chapter2.xhtml\">Chapitre 2</a></li></ol></nav>"
                + "<nav epub:type=\"page-list\"><ol><li><a href=\"chapter1.xhtml#p0\">i</a></li><li><a href=\"chapter1.xhtml#p1\">1</a></li><li><a href=\"chapter2.xhtml#p2\">2</a></li></ol></nav>"
                + "<nav class=\"pelnodex-lda\"><ol>"
                + "<li><span>Chapitre 1</span><ol>"
                + "<li><a href=\"video1.xhtml\" class=\"pelnodex-open-video\" data-pelnodex-type-label=\"Video\">Film</a></li>"
                + "<li><a href=\"doc1.pdf\" class=\"pelnodex-open-pdf\" data-pelnodex-type-label=\"PDF\" data-pelnodex-pdf=\"doc1.pdf\">Fiche</a></li></ol></li>"
                + "<li><span>Chapitre 2</span><ol>"
                + "<li><a href=\"doc2.pdf\" class=\"pelnodex-open-pdf\" data-pelnodex-type-label=\"PDF\" data-pelnodex-pdf=\"doc2.pdf\">Carte</a></li></ol></li>"
                + "</ol></nav></body></html>";

        write(new File(root, "META-INF/container.xml"), container.getBytes(StandardCharsets.UTF_8));
        write(new File(root, "OEBPS/content.opf"), opf.getBytes(StandardCharsets.UTF_8));
        write(new File(root, "OEBPS/nav.xhtml"), nav.getBytes(StandardCharsets.UTF_8));
        // Encrypted with the same key as the figure below; chapter2 and notes are written as plain
        // bytes.
        write(new File(root, "OEBPS/chapter1.xhtml"), ReaderKeys.encrypt(fileKey, page("Chapitre 1", CHAPTER1_TEXT)));
        write(new File(root, "OEBPS/chapter2.xhtml"), page("Chapitre 2", "La suite"));
        write(new File(root, "OEBPS/notes.xhtml"), page("Notes", "Une note"));
        write(new File(root, "OEBPS/images/figure.png"), ReaderKeys.encrypt(fileKey, FIGURE));

        // The header zip holds only the container and the package, with ZipOutputStream's default
        // compression and no mimetype entry; try-with-resources closes it, which writes the zip's
        // directory.
        try (ZipOutputStream header = new ZipOutputStream(new FileOutputStream(StorageUtils.getBookEpubFile(context, ISBN)))) {
            header.putNextEntry(new ZipEntry("META-INF/container.xml"));
            header.write(container.getBytes(StandardCharsets.UTF_8));
            header.putNextEntry(new ZipEntry("OEBPS/content.opf"));
            header.write(opf.getBytes(StandardCharsets.UTF_8));
        }

        // Id and ISBN are both the ISBN; the row is returned without being saved.
        Book book = new Book(ISBN);
        book.setIsbn(ISBN);
        book.setTitle("Livre de test");
        return book;
    }

    /** The user, the book and the user's copy of it, as the account sync stores them. */
    public static void storeAsTheSyncDoes(Context context, String user) {
        SqliteLibraryDao dao = new SqliteLibraryDao(context);
        UserEntity entity = new UserEntity();
        entity.setUserId(user);
        entity.setUsername(user);
        // The password column gets a fixed text; only the rows' presence matters to the reader.
        entity.setPassword("hash");
        dao.insertUser(entity);
        // One entity serves as both the book row and the user's copy, with owner set to the user.
        UserBookEntity userBook = new UserBookEntity();
        userBook.setBookId(ISBN);
        userBook.setIsbn(ISBN);
        userBook.setTitle("Livre de test");
        userBook.setOwnerId(user);
        dao.insertBook(userBook);
        dao.insertUserBook(userBook);
    }

    /** Loads the book as ReaderActivity does (setBook, then loadContent with the listener) and waits for it. */
    public static void load(ReaderManager reader, Book book) {
        // A one-element array lets the anonymous callback hand its result to the waiting lambda.
        BookData[] loaded = new BookData[1];
        reader.setBook(book);
        reader.loadContent(new ReaderManager.LoadCallback() {
            @Override
            public void onLoaded(BookData publication) {
                loaded[0] = publication;
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                // An error fails the test by throwing from the callback, on whichever thread the
                // reader calls it.
                throw new AssertionError(errorMessage);
            }
        });
        Await.until("the book load", 10000, () -> loaded[0] != null);
    }

    /** Opens the reader on the book, as the shelf does, and waits until its page has its LauncherUI. */
    public static ActivityController<ReaderActivity> openReader(Context context, String user) {
        // createIntent gets the ISBN, the user and four nulls; setup drives the activity through
        // create, start and resume.
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, ReaderActivity.createIntent(
                context, ISBN, user, null, null, null, null)).setup();
        // The page counts as ready only when the fragment is attached, its view exists and the
        // WebView has registered the LauncherUI JavaScript interface.
        Await.until("the reader page", 10000, () -> {
            EpubReaderFragment reader = readerPage(controller);
            return reader != null && reader.getView() != null
                    && shadowOf((WebView) reader.getView().findViewById(R.id.webview)).getJavascriptInterface("LauncherUI") != null;
        });
        return controller;
    }

    /** The reader fragment the reader screen shows. */
    public static EpubReaderFragment readerPage(ActivityController<ReaderActivity> controller) {
        // Returns null before the fragment is attached; a different fragment in the container
        // would throw ClassCastException.
        return (EpubReaderFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static byte[] page(String title, String text) {
        // The title appears in both the title element and an h1; the text goes in one paragraph.
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static void write(File file, byte[] bytes) throws IOException {
        // Creates nested folders such as OEBPS/images before writing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
