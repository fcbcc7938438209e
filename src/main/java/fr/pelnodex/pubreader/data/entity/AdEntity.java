/*
 * Carries one ad record that Gson maps from JSON keys such as "modified" and "image_url". Both
 * modification times are kept internally as whole seconds and exposed as java.util.Date. Setters
 * and the four-argument constructor divide milliseconds by 1000, and the getters multiply back, so
 * sub-second precision is dropped.
 */
package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AdEntity {
    @SerializedName("id")
    private String id;
    /**
     * Seconds since the epoch, as the "modified" key supplies them; 0 when absent, which reads
     * back as the epoch itself.
     */
    @SerializedName("modified")
    private long lastUpdateDate;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("image_modified")
    private long imageLastUpdateDate;
    @SerializedName("target_url")
    private String targetUrl;
    @SerializedName("duration")
    private int displayDuration;
    @SerializedName("position")
    private int position;

    public void setId(String id) {
        this.id = id;
    }

    public AdEntity() {
    }

    /**
     * Leaves id, position and the image date at their defaults. A Date of 1500 ms is stored as 1
     * second and later returned as 1000 ms.
     */
    public AdEntity(String imageUrl, String targetUrl, int duration, Date lastUpdateDate) {
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
        this.displayDuration = duration;
        this.lastUpdateDate = lastUpdateDate.getTime() / 1000;
    }

    public Date getLastUpdateDate() {
        return new Date(lastUpdateDate * 1000);
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate.getTime() / 1000;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public int getDisplayDuration() {
        return displayDuration;
    }

    /**
     * Writes displayDuration, the field that getDisplayDuration reads and that the "duration" key
     * fills.
     */
    public void setDuration(int duration) {
        this.displayDuration = duration;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Date getImageLastUpdateDate() {
        return new Date(imageLastUpdateDate * 1000);
    }

    public void setImageLastUpdateDate(Date date) {
        this.imageLastUpdateDate = date.getTime() / 1000;
    }

    public String getId() {
        return id;
    }
}
