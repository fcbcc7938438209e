/*
 * Holds a book's EPUB path and content folder, and after load the Readium container opened from
 * them; getPackage reads the default package of that container.
 */
package fr.pelnodex.pubreader.reader;

import java.io.File;
import java.io.IOException;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.Package;

/**
 * A downloaded book: the stored EPUB (a header holding the package) and the folder its content is
 * unzipped in (resources/), which is where every file of the book is read. The cache folder is not
 * used.
 */
public final class BookData {

    private final String epubPath;
    private final String rootDir;
    /**
     * Null until a load succeeds; a failed load leaves any earlier container in place.
     */
    private Container container;

    public BookData(String epubPath, String rootDir, String cacheDir) {
        this.epubPath = epubPath;
        this.rootDir = rootDir;
    }

    /**
     * Reads the package; on a broken book the container stays null and the error is printed.
     */
    public void load() {
        try {
            container = new Container(epubPath, new File(rootDir));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Container getContainer() {
        return container;
    }

    /**
     * Call load first: when there is no container, because load was not called or the book is
     * broken, this throws NullPointerException.
     */
    public Package getPackage() {
        return container.getDefaultPackage();
    }

    public String getRootDir() {
        return rootDir;
    }
}
