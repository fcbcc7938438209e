/*
 * Extends BookEntity with per-user state: an owner id, expiration and last-open dates, saved
 * last-page data, an association flag, and a download limit and count. It carries no JSON
 * annotations. Both dates start at the epoch instant rather than null, so they are non-null unless
 * a setter is given null. toString combines the inherited book id with these fields.
 */
package fr.pelnodex.pubreader.data.entity;

import java.util.Date;

public class UserBookEntity extends BookEntity {

    /**
     * Exposed through getOwnerId and setOwnerId, so the accessor names differ from the field name.
     */
    private String userId;
    /**
     * new Date(0) is zero milliseconds since the epoch; the getter returns this same mutable
     * object, so changing it changes the entity.
     */
    private Date expirationDate = new Date(0);
    private String lastOpenPageData;
    private Date lastOpenDate = new Date(0);
    /**
     * Read through isAssociated and written through setIsAssociated.
     */
    private boolean isAssociated;
    /**
     * Both counters start at zero; nothing in this class compares the count against the limit.
     */
    private int downloadLimit;
    private int downloadCount;

    //region Getter & Setter
    public String getOwnerId() {
        return userId;
    }

    public void setOwnerId(String userId) {
        this.userId = userId;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getLastOpenPageData() {
        return lastOpenPageData;
    }

    public void setLastOpenPageData(String lastOpenPageData) {
        this.lastOpenPageData = lastOpenPageData;
    }

    public Date getLastOpenDate() {
        return lastOpenDate;
    }

    public void setLastOpenDate(Date lastOpenDate) {
        this.lastOpenDate = lastOpenDate;
    }

    public boolean isAssociated() {
        return isAssociated;
    }

    public void setIsAssociated(boolean isAssociated) {
        this.isAssociated = isAssociated;
    }

    public int getDownloadLimit() {
        return downloadLimit;
    }

    public void setDownloadLimit(int downloadLimit) {
        this.downloadLimit = downloadLimit;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }
    //endregion

    @Override
    public String toString() {
        String result = "***** User Book Entity Details *****\n";
        String idString = "id=" + getBookId() + "\n";
        String ownerIdString = "owner=" + getOwnerId() + "\n";
        String expirationDateString = "expiration_date=" + getExpirationDate() + "\n";
        String lastOpenPageDataString = "lastOpenPageData=" + getLastOpenPageData() + "\n";
        String lastOpenDateString = "lastOpenDate=" + getLastOpenDate() + "\n";
        String isAssociatedString = "isAssociated=" + isAssociated() + "\n";
        String downloadLimitString = "downloadLimit=" + getDownloadLimit() + "\n";
        String downloadCountString = "downloadCount=" + getDownloadCount() + "\n";
        String endString = "*******************************";

        return result + idString + ownerIdString + expirationDateString + lastOpenPageDataString +
                lastOpenDateString + isAssociatedString + downloadLimitString + downloadCountString +
                endString;
    }

}
