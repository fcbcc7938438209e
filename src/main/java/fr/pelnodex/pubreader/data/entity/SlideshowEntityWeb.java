/*
 * The server's form of a slideshow: its id, name, modification time and deleted flag.
 */
package fr.pelnodex.pubreader.data.entity;

/**
 * A slideshow as the server sends and receives it. The id is the server id and the modification
 * date is in epoch milliseconds.
 */
public class SlideshowEntityWeb {

    private String id;
    private String name;
    /**
     * Epoch milliseconds as a long, where SlideshowEntity holds a Date.
     */
    private long modificationDate;
    /**
     * A deletion is sent as this flag, not by leaving the slideshow out.
     */
    private boolean deleted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(long modificationDate) {
        this.modificationDate = modificationDate;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
