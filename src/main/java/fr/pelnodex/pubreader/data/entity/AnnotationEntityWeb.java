/*
 * A flat counterpart of an annotation that uses plain strings and boxed numbers. Type, origin and
 * widget type are free text rather than enums, and spine index and coordinates are Integer so they
 * can be null. It has no @SerializedName annotations, so when Gson fills it from
 * AnnotationEntityWebResponse the JSON keys must match the Java field names exactly, for example
 * "idref" and "distantId". Values are set either through the long constructor or one at a time
 * through setters.
 */
package fr.pelnodex.pubreader.data.entity;

public class AnnotationEntityWeb {
    private String slideId;
    /**
     * Free text where AnnotationEntity uses the Origin enum.
     */
    private String origin;
    /**
     * Integer rather than int, so a missing value stays null, and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer spineItemIndex;
    private String idref;
    private String cfi;
    private String content;
    private String annotatedText;
    /**
     * Free text; the nested Type enum lists names for it, but nothing here checks the value
     * against that enum.
     */
    private String type;
    private String color;
    /**
     * A primitive long, so it is 0 rather than null when absent.
     */
    private long modificationDate;
    private Integer positionX;
    private Integer positionY;
    /**
     * graphicData and audioUri have no counterpart field in AnnotationEntity.
     */
    private String graphicData;
    private String uri;
    private String audioUri;
    /**
     * Two separate identifiers; no code here links id to distantId.
     */
    private String id;
    private String distantId;
    /**
     * A primitive boolean, so it is false when absent.
     */
    private boolean deleted;
    /**
     * Also free text, where AnnotationEntity uses the WidgetType enum.
     */
    private String widgetType;
    private String widgetId;
    private String widgetValue;
    /**
     * The only field the long constructor does not take; it is set only through setAudioPath.
     */
    private String audioPath;

    public AnnotationEntityWeb() {
    }

    /**
     * Copies each argument straight into the field of the same name, in declaration order, without
     * any checks.
     */
    public AnnotationEntityWeb(String slideId, String origin, Integer spineItemIndex, String idref, String cfi, String content, String annotatedText, String type, String color, long modificationDate, Integer positionX, Integer positionY, String graphicData, String uri, String audioUri, String id, String distantId, boolean deleted, String widgetType, String widgetId, String widgetValue) {
        this.slideId = slideId;
        this.origin = origin;
        this.spineItemIndex = spineItemIndex;
        this.idref = idref;
        this.cfi = cfi;
        this.content = content;
        this.annotatedText = annotatedText;
        this.type = type;
        this.color = color;
        this.modificationDate = modificationDate;
        this.positionX = positionX;
        this.positionY = positionY;
        this.graphicData = graphicData;
        this.uri = uri;
        this.audioUri = audioUri;
        this.id = id;
        this.distantId = distantId;
        this.deleted = deleted;
        this.widgetType = widgetType;
        this.widgetId = widgetId;
        this.widgetValue = widgetValue;
    }

    public String getSlideId() {
        return slideId;
    }

    public void setSlideId(String slideId) {
        this.slideId = slideId;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public Integer getSpineItemIndex() {
        return spineItemIndex;
    }

    public void setSpineItemIndex(Integer spineItemIndex) {
        this.spineItemIndex = spineItemIndex;
    }

    public String getIdref() {
        return idref;
    }

    public void setIdref(String idref) {
        this.idref = idref;
    }

    public String getCfi() {
        return cfi;
    }

    public void setCfi(String cfi) {
        this.cfi = cfi;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAnnotatedText() {
        return annotatedText;
    }

    public void setAnnotatedText(String annotatedText) {
        this.annotatedText = annotatedText;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public long getModificationDate() {
        return modificationDate;
    }

    public void setModificationDate(long modificationDate) {
        this.modificationDate = modificationDate;
    }

    public Integer getPositionX() {
        return positionX;
    }

    public void setPositionX(Integer positionX) {
        this.positionX = positionX;
    }

    public Integer getPositionY() {
        return positionY;
    }

    public void setPositionY(Integer positionY) {
        this.positionY = positionY;
    }

    public String getGraphicData() {
        return graphicData;
    }

    public void setGraphicData(String graphicData) {
        this.graphicData = graphicData;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getAudioUri() {
        return audioUri;
    }

    public void setAudioUri(String audioUri) {
        this.audioUri = audioUri;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDistantId() {
        return distantId;
    }

    public void setDistantId(String distantId) {
        this.distantId = distantId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(String widgetType) {
        this.widgetType = widgetType;
    }

    public String getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(String widgetId) {
        this.widgetId = widgetId;
    }

    public String getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(String widgetValue) {
        this.widgetValue = widgetValue;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    /**
     * Same constants as AnnotationEntity.Type except GRAPHIC in place of GRAPHICAL, so
     * Enum.valueOf across the two throws IllegalArgumentException for that name.
     */
    public enum Type {
        UNKNOWN,
        TEXT,
        AUDIO,
        BOOKMARK,
        HIGHLIGHT,
        UNDERLINE,
        GRAPHIC,
        WIDGET
    }
}
