/*
 * Holds one slide record as Gson maps it from JSON, with each field bound to a JSON key by
 * @SerializedName, so a Java field can be renamed but changing an annotation string breaks the
 * mapping. Most string fields start as empty strings or the UNKNOWN slide type and position starts
 * at zero; with only the implicit no-argument constructor, these values stay when a key is absent.
 * Accessors read and write the fields directly, and toString builds a multi-line dump for logging.
 */
package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;

import fr.pelnodex.pubreader.domain.model.Presentation;

public class SlideEntity {

    @SerializedName("id")
    private String slideId;

    @SerializedName("slideshowId")
    private String slideshowId;

    @SerializedName("name")
    private String name = "";

    /**
     * Starts as the string form of Presentation.Slide.SlideType.UNKNOWN rather than null; being a
     * String, any value from the JSON is stored as-is without being checked against the enum.
     */
    @SerializedName("type")
    private String type = Presentation.Slide.SlideType.UNKNOWN.toString();

    /**
     * Read from the JSON key "sous_type" and shares the UNKNOWN default used for type.
     */
    @SerializedName("sous_type")
    private String subType = Presentation.Slide.SlideType.UNKNOWN.toString();

    @SerializedName("idref")
    private String idref = "";

    @SerializedName("href")
    private String href = "";

    @SerializedName("url")
    private String url = "";

    @SerializedName("position")
    private int position = 0;

    @SerializedName("serverId")
    private String serverId;

    /**
     * Stored as the raw long from "modified_at" with no conversion; a missing key leaves it at
     * zero.
     */
    @SerializedName("modified_at")
    private long modificationDate;

    @SerializedName("deleted")
    private boolean deleted;

    //region Getter & Setter
    public String getSlideId() {
        return slideId;
    }

    public void setSlideId(String slideId) {
        this.slideId = slideId;
    }

    public String getSlideshowId() {
        return slideshowId;
    }

    public void setSlideshowId(String slideshowId) {
        this.slideshowId = slideshowId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdref() {
        return idref;
    }

    public void setIdref(String idref) {
        this.idref = idref;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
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
    //endregion

    @Override
    public String toString() {
        // Prints id, name, type, subType, idref, href, url and position one per line between
        // banner lines; slideshowId, serverId, modificationDate and deleted are not printed.
        String result = "***** Slide Entity Details *****\n";
        String idString = "id=" + getSlideId() + "\n";
        String nameString = "name=" + getName() + "\n";
        String typeString = "type=" + getType() + "\n";
        String subTypeString = "subType=" + getSubType() + "\n";
        String idrefString = "idref=" + getIdref() + "\n";
        String hrefString = "href=" + getHref() + "\n";
        String urlString = "url=" + getUrl() + "\n";
        String positionString = "position=" + getPosition() + "\n";
        String endString = "*******************************";

        return result + idString + nameString + typeString + subTypeString +
                idrefString + hrefString + urlString + positionString + endString;
    }

}
