// Stand-in back office (test class path only): builds the files of a book from its own small data.
package stubserver;

import android.database.sqlite.SQLiteDatabase;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The files served for each book under /files/books/{bookId}/: the EPUB, its cover, the search
 * index (search-1.db), the page thumbnails (thumbnails.zip) and the .jdp package holding them.
 * Override a method, or put bytes in Book.files, to serve other content.
 */
public class BookFiles {
    public static final String EPUB = "book.epub";
    public static final String COVER = "cover.jpg";
    public static final String INDEX = "search-1.db";
    public static final String THUMBNAILS = "thumbnails.zip";

    public static String jdpName(Book book) {
        return book.bookId + ".jdp";
    }

    /** The file's bytes, or null when the book has no file of that name. */
    public byte[] build(Book book, String name) throws IOException {
        switch (name) {
            case EPUB:
                return epub(book);
            case COVER:
                return image(new Color(0x2E, 0x5E, 0x8C), 120, 160);
            case INDEX:
                return searchIndex(book);
            case THUMBNAILS:
                return thumbnails(book);
            default:
                return name.equals(jdpName(book)) ? jdp(book) : null;
        }
    }

    public static String idref(int index) {
        return "chapter" + (index + 1);
    }

    protected byte[] epub(Book book) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry entry = new ZipEntry("mimetype");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles>"
                    + "</container>");
            StringBuilder manifest = new StringBuilder();
            StringBuilder spine = new StringBuilder();
            StringBuilder toc = new StringBuilder();
            StringBuilder pages = new StringBuilder();
            for (int i = 0; i < book.chapters.size(); i++) {
                String[] chapter = book.chapters.get(i);
                String idref = idref(i);
                manifest.append("\n<item id=\"").append(idref).append("\" href=\"").append(idref)
                        .append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"").append(idref).append("\"/>");
                toc.append("<li><a href=\"").append(idref).append(".xhtml\">").append(chapter[0]).append("</a></li>");
                pages.append("<li><a href=\"").append(idref).append(".xhtml\">").append(i + 1).append("</a></li>");
                put(zip, "OEBPS/" + idref + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + chapter[0] + "</title></head>"
                        + "<body><h1>" + chapter[0] + "</h1><p>" + chapter[1] + "</p></body></html>");
            }
            // One manifest item a line, as the app's lookup of the nav document reads the OPF.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">" + book.isbn
                    + "</dc:identifier><dc:title>" + book.title + "</dc:title><dc:language>fr</dc:language>"
                    + "<meta property=\"dcterms:modified\">" + format(book.lastServerUpdateDate, "yyyy-MM-dd'T'HH:mm:ss'Z'")
                    + "</meta></metadata>"
                    + "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                    + "\n<item id=\"cover\" href=\"cover.jpg\" media-type=\"image/jpeg\" properties=\"cover-image\"/>"
                    + manifest + "</manifest><spine>" + spine + "</spine></package>");
            put(zip, "OEBPS/nav.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">"
                    + "<head><title>" + book.title + "</title></head><body>"
                    + "<nav epub:type=\"toc\"><ol>" + toc + "</ol></nav>"
                    + "<nav epub:type=\"page-list\"><ol>" + pages + "</ol></nav></body></html>");
            put(zip, "OEBPS/cover.jpg", image(new Color(0x2E, 0x5E, 0x8C), 120, 160));
        }
        return out.toByteArray();
    }

    /**
     * The full-text index the search code reads: FTS table epub(documentId, document, content), the
     * CFI of each block start in cfi(documentId, offset, cfi), and the words in terms(term, norm).
     */
    protected byte[] searchIndex(Book book) throws IOException {
        File file = File.createTempFile("search", ".db");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            db.execSQL("CREATE VIRTUAL TABLE epub USING fts4(documentId, document, content)");
            db.execSQL("CREATE TABLE cfi (documentId TEXT, offset INT, cfi TEXT)");
            db.execSQL("CREATE TABLE terms (term TEXT, norm TEXT)");
            Set<String> words = new LinkedHashSet<>();
            for (int i = 0; i < book.chapters.size(); i++) {
                String[] chapter = book.chapters.get(i);
                String idref = idref(i);
                db.execSQL("INSERT INTO epub (documentId, document, content) VALUES (?, ?, ?)",
                        new Object[]{idref, idref + ".xhtml", chapter[0] + "\n" + chapter[1]});
                db.execSQL("INSERT INTO cfi (documentId, offset, cfi) VALUES (?, ?, ?)", new Object[]{idref, 0, "/4/2/1"});
                db.execSQL("INSERT INTO cfi (documentId, offset, cfi) VALUES (?, ?, ?)",
                        new Object[]{idref, chapter[0].length() + 1, "/4/4/1"});
                for (String word : (chapter[0] + " " + chapter[1]).split("[^\\p{L}\\p{N}]+")) {
                    if (!word.isEmpty()) {
                        words.add(word.toLowerCase(Locale.ROOT));
                    }
                }
            }
            for (String word : words) {
                String norm = Normalizer.normalize(word, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
                db.execSQL("INSERT INTO terms (term, norm) VALUES (?, ?)", new Object[]{word, norm});
            }
        } finally {
            db.close();
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    /** One image per spine item, named by its position from 1 ("1.jpg"). */
    protected byte[] thumbnails(Book book) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < book.chapters.size(); i++) {
                put(zip, (i + 1) + ".jpg", image(i % 2 == 0 ? new Color(0xDD, 0xDD, 0xDD) : new Color(0xAA, 0xAA, 0xAA), 60, 80));
            }
        }
        return out.toByteArray();
    }

    /** package.json ({"id", "epub", "updated_at"}), the EPUB, thumbnails.zip and search-1.db. */
    protected byte[] jdp(Book book) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            put(zip, "package.json", "{\"id\":\"" + book.isbn + "\",\"epub\":\"" + book.isbn + ".epub\",\"updated_at\":\""
                    + format(book.lastServerUpdateDate, BackOfficeServer.DATE_FORMAT) + "\"}");
            put(zip, book.isbn + ".epub", epub(book));
            put(zip, THUMBNAILS, thumbnails(book));
            put(zip, INDEX, searchIndex(book));
        }
        return out.toByteArray();
    }

    protected static byte[] image(Color color, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    static String format(java.util.Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        put(zip, name, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void put(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }
}
