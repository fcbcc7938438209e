/*
 * Plain holder for one slide exchanged with the server. Every field is read and written through
 * accessors that do no checks.
 */
package fr.pelnodex.pubreader.data.entity;

/**
 * A slide as the server sends and receives it. The id is the server id, the order is the position
 * as a string and the modification date is in epoch milliseconds.
 */
public class SlideEntityWeb {

    private String id;
    private String name;
    /**
     * type and subType are kept as free text; nothing in this class restricts their values.
     */
    private String type;
    private String subType;
    private String articleType;
    /**
     * The idref, kept as text next to the url.
     */
    private String idref;
    private String url;
    /**
     * The position is held as text, so it must be parsed before sorting by number: as strings,
     * "10" sorts before "9".
     */
    private String order;
    /**
     * A long in epoch milliseconds; when the JSON omits it, Gson leaves the primitive at 0.
     */
    private long modificationDate;
    /**
     * A deleted slide is flagged rather than dropped from the data; the flag is false unless set.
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getArticleType() {
        return articleType;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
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

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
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
