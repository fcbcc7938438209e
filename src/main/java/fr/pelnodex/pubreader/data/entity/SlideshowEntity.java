/*
 * Local slideshow record with its own id, the server id, the owner, the book, the name, a
 * modification date and a deleted flag. All fields are set through plain setters.
 */
package fr.pelnodex.pubreader.data.entity;

import java.util.Date;

/**
 * A slideshow row. The modification date starts at the epoch, since both mappers read its time.
 */
public class SlideshowEntity {

    /**
     * The local id; serverId holds the id that the server uses for the same slideshow.
     */
    private String slideshowId;
    private String serverId;
    private String userId;
    private String bookId;
    private String name;
    /**
     * The setter stores whatever it is given, so the non-null start holds only until a null is
     * set.
     */
    private Date modificationDate = new Date(0);
    /**
     * False unless set; deletion is recorded as this flag, not by removing the record.
     */
    private boolean deleted;

    public String getSlideshowId() {
        return slideshowId;
    }

    public void setSlideshowId(String slideshowId) {
        this.slideshowId = slideshowId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
