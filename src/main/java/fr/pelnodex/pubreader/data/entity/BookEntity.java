/*
 * Describes one book: its identifiers, title, download details, timestamps for server and local
 * updates and indexing, and a list of key/value Metadata records. Every date starts at the epoch
 * instead of null, and the title setter never stores null. addMetadata appends records and stamps
 * each with the book id current at that moment. getMetadataById looks them up by key.
 */
package fr.pelnodex.pubreader.data.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookEntity {
    private String bookId;                  // Unique identifier
    private String isbn;
    private String title = "";
    /**
     * new Date(0) is the epoch, so any later timestamp compares after these defaults.
     */
    private Date creationDate = new Date(0);
    private Date lastServerUpdateDate = new Date(0);
    private Date lastLocalUpdateDate = new Date(0);
    private Date lastServerIndexDate = new Date(0);
    private Date lastLocalIndexDate = new Date(0);
    private Date downloadDate = new Date(0);
    /**
     * Never replaced, since there is no setter. getMetadatas hands out this same list, so changes
     * made through it show up here.
     */
    private List<Metadata> metadatas = new ArrayList<>();
    private String epubUrl;
    private int storageFormatVersion = 0;
    private int downloadId;
    private String epubLocalUrl;
    private int size;
    private boolean isPublic; //true if book is public

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Null becomes "", which keeps the non-null title that the field initializer sets up.
        this.title = title != null ? title : "";
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getLastServerUpdateDate() {
        return lastServerUpdateDate;
    }

    public void setLastServerUpdateDate(Date lastServerUpdateDate) {
        this.lastServerUpdateDate = lastServerUpdateDate;
    }

    public Date getLastLocalUpdateDate() {
        return lastLocalUpdateDate;
    }

    public void setLastLocalUpdateDate(Date lastLocalUpdateDate) {
        this.lastLocalUpdateDate = lastLocalUpdateDate;
    }

    public Date getLastServerIndexDate() {
        return lastServerIndexDate;
    }

    public void setLastServerIndexDate(Date lastServerIndexDate) {
        this.lastServerIndexDate = lastServerIndexDate;
    }

    public Date getLastLocalIndexDate() {
        return lastLocalIndexDate;
    }

    public void setLastLocalIndexDate(Date lastLocalIndexDate) {
        this.lastLocalIndexDate = lastLocalIndexDate;
    }

    public Date getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public String getEpubUrl() {
        return epubUrl;
    }

    public void setEpubUrl(String epubUrl) {
        this.epubUrl = epubUrl;
    }

    public String getEpubLocalUrl() {
        return epubLocalUrl;
    }

    public void setEpubLocalUrl(String epubLocalUrl) {
        this.epubLocalUrl = epubLocalUrl;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * Leaves out epubLocalUrl and isPublic; the metadata list prints through Metadata.toString.
     */
    @Override
    public String toString() {
        String str = "";
        str += "***** Book Entity Details *****\n";
        str += "id=" + getBookId() + "\n";
        str += "isbn=" + getIsbn() + "\n";
        str += "title=" + getTitle() + "\n";
        str += "creation_date=" + getCreationDate() + "\n";
        str += "last_server_update_date=" + getLastServerUpdateDate() + "\n";
        str += "last_local_update_date=" + getLastLocalUpdateDate() + "\n";
        str += "last_server_index_date=" + getLastServerIndexDate() + "\n";
        str += "last_local_index_date=" + getLastLocalIndexDate() + "\n";
        str += "download_date=" + getDownloadDate() + "\n";
        str += "epub_url=" + getEpubUrl() + "\n";
        str += "download_id=" + getDownloadId() + "\n";
        str += "storageFormatVersion=" + getStorageFormatVersion() + "\n";
        str += "metadatas=" + metadatas.toString() + "\n";
        str += "size=" + getSize() + "\n";
        str += "*******************************";

        return str;
    }

    // Metadatas processing

    public List<Metadata> getMetadatas() {
        return metadatas;
    }

    /**
     * A linear scan that returns the first record whose key equals id, or null if none does. With
     * duplicate keys the earliest record added wins, and a record with a null key throws
     * NullPointerException.
     */
    public Metadata getMetadataById(String id) {
        for (Metadata metadata: metadatas) {
            if (metadata.getKey().equals(id))
                return metadata;
        }
        return null;
    }

    /**
     * Always appends and never replaces, so adding "lang" twice leaves two records. The book id is
     * copied now, so call setBookId first, or the record keeps the old id, which is null on a
     * fresh object.
     */
    public void addMetadata(String key, String value) {
        Metadata metadata = new Metadata();
        metadata.setBookId(getBookId());
        metadata.setKey(key);
        metadata.setValue(value);
        metadatas.add(metadata);
    }

    public int getStorageFormatVersion () {
        return storageFormatVersion;
    }

    public void setStorageFormatVersion (int storageFormatVersion) {
        this.storageFormatVersion = storageFormatVersion ;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * A plain key/value pair tagged with its book id; the value is a string that the accessors
     * below parse on demand.
     */
    public static class Metadata {
        private String bookId;
        private String key;
        private String value;

        public void setKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * The empty check short-circuits. Otherwise Boolean.parseBoolean returns true only for
         * "true" in any letter case, so "TRUE" gives true while "yes" or "1" give false. A null
         * value throws NullPointerException.
         */
        public boolean getValueAsBoolean() {
            return !value.isEmpty() && Boolean.parseBoolean(value);
        }

        /**
         * Returns 0 for anything Integer.parseInt rejects: "42" gives 42, while "4.2", "" or a
         * null value all give 0, because parseInt throws NumberFormatException for null too.
         */
        public int getValueAsInteger() {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * Prints as bookId.key = value, for example "b1.lang = fr".
         */
        @Override
        public String toString() {
            String str = "";
            str += bookId + "." + key + " = " + value;

            return str;
        }

        public void setBookId(String id) { this.bookId = id; }
        public String getBookId() { return bookId; }
    }
}
