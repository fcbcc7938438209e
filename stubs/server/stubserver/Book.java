// Stand-in back office (test class path only): a book of the catalogue and the files it serves.
package stubserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Book {
    public final String bookId;
    public String isbn;
    public String title;
    public boolean isPublic;
    public Date creationDate = new Date();
    public Date lastServerUpdateDate = new Date();
    public Date lastServerIndexDate = new Date();
    public final Map<String, String> metadata = new LinkedHashMap<>();
    /** Spine items of the generated EPUB: {title, text}; the search index and thumbnails follow them. */
    public final List<String[]> chapters = new ArrayList<>();
    /**
     * Files served under /files/books/{bookId}/{name}. A file not put here is built by the server's
     * BookFiles on first request; put bytes here to serve other content.
     */
    public final Map<String, byte[]> files = new LinkedHashMap<>();

    Book(String bookId, String title) {
        this.bookId = bookId;
        this.isbn = bookId;
        this.title = title;
        chapters.add(new String[]{"Premier chapitre", "Il était une fois une liseuse qui lisait des livres numériques."});
        chapters.add(new String[]{"Deuxième chapitre", "La liseuse garda ses annotations et ses diaporamas en mémoire."});
    }
}
