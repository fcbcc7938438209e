/*
 * Models one annotation in a book (note, audio, bookmark, highlight, underline, drawing or form
 * widget) and maps it to JSON through Gson names such as "book_id" and "cfi". Its place in the
 * book is given by a spine item index or idref, a CFI string, x/y coordinates and a slide id.
 * Field initializers set defaults for type, creation date, color, origin and widget type. Because
 * the class has a no-argument constructor that Gson uses, those defaults remain whenever the
 * matching key is absent. The nested enums and Color constants fix the accepted values.
 */
package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Entity with annotation data for a book
 */
public class AnnotationEntity {
    @SerializedName("id")
    private String annotationId;           // Unique identifier
    /**
     * Kept apart from annotationId under "server_id"; setting one never changes the other.
     */
    @SerializedName("server_id")
    private String serverId;
    @SerializedName("book_id")
    private String bookId;
    @SerializedName("author_id")
    private String authorId;
    /**
     * UNKNOWN until set; Gson reads and writes it by constant name, for example "HIGHLIGHT".
     */
    @SerializedName("type")
    private Type type = Type.UNKNOWN;
    @SerializedName("spine_item_index")
    private int spineItemIndex;
    @SerializedName("spine_item_idref")
    private String spineItemIdRef;
    @SerializedName("slide_id")
    private String mSlideId;
    @SerializedName("cfi")
    private String cfi;
    @SerializedName("position_x")
    private int positionX;
    @SerializedName("position_y")
    private int positionY;
    /**
     * Stamped with the current time when the object is constructed, so a deserialized annotation
     * without "creation_date" gets its load time instead of null.
     */
    @SerializedName("creation_date")
    private Date creationDate = new Date();
    /**
     * A raw long, unlike creationDate, so it is written to JSON as a plain number and defaults to
     * 0.
     */
    @SerializedName("modification_date")
    private long modificationDate;
    /**
     * A "#rrggbb" string that defaults to Color.DEFAULT, the red value.
     */
    @SerializedName("color")
    private String color = Color.DEFAULT;
    @SerializedName("content")
    private String content;
    /**
     * Gson maps this through the "annotated_text" key, while the accessors are named
     * getAnnotatedText and setAnnotatedText.
     */
    @SerializedName("annotated_text")
    private String annotated_text;
    /**
     * READER unless set, so an annotation that does not say otherwise counts as made in the
     * reader.
     */
    @SerializedName("origin")
    private Origin mOrigin = Origin.READER;
    @SerializedName("uri")
    private String uri;
    @SerializedName("deleted")
    private boolean deleted;
    @SerializedName("widget_type")
    private WidgetType widgetType = WidgetType.UNKNOWN;
    @SerializedName("widget_id")
    private String widgetId;
    @SerializedName("widget_value")
    private String widgetValue;
    @SerializedName("audio_path")
    private String audioPath;

    public String getAnnotationId() {
        return annotationId;
    }

    public void setAnnotationId(String annotationId) {
        this.annotationId = annotationId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getAnnotatedText() {
        return annotated_text;
    }

    public void setAnnotatedText(String annotated_text) {
        this.annotated_text = annotated_text;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSpineItemIdRef() {
        return spineItemIdRef;
    }

    public void setSpineItemIdRef(String spineItemIdRef) {
        this.spineItemIdRef = spineItemIdRef;
    }

    public int getSpineItemIndex() {
        return spineItemIndex;
    }

    public void setSpineItemIndex(int spineItemIndex) {
        this.spineItemIndex = spineItemIndex;
    }

    public String getCfi() {
        return cfi;
    }

    public void setCfi(String cfi) {
        this.cfi = cfi;
    }

    public int getPositionX() {
        return positionX;
    }

    public void setPositionX(int positionX) {
        this.positionX = positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public void setPositionY(int positionY) {
        this.positionY = positionY;
    }

    public String getSlideId() {
        return mSlideId;
    }

    public void setSlideId(String slideId) {
        mSlideId = slideId;
    }

    public void setOrigin(Origin origin) {
        mOrigin = origin;
    }

    public Origin getOrigin() {
        return mOrigin;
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

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(WidgetType widgetType) {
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
     * Builds a multi-line dump in a fixed order. It calls name() on type, so type must be non-null
     * here. The dump leaves out spine index, uri and deleted.
     */
    @Override
    public String toString() {
        String str = "";
        str += "***** Annotation Entity Details *****\n";
        str += "id=" + getAnnotationId() + "\n";
        str += "server_id=" + getServerId() + "\n";
        str += "author=" + getAuthorId() + "\n";
        str += "book=" + getBookId() + "\n";
        str += "type=" + getType().name() + "\n";
        str += "idref=" + getSpineItemIdRef() + "\n";
        str += "cfi=" + getCfi() + "\n";
        str += "X=" + getPositionX() + "\n";
        str += "Y=" + getPositionY() + "\n";
        str += "created_at=" + getCreationDate() + "\n";
        str += "modified_at=" + getModificationDate() + "\n";
        str += "color=" + getColor() + "\n";
        str += "content=" + getContent() + "\n";
        str += "annotated_text=" + getAnnotatedText() + "\n";
        str += "origin=" + getOrigin() + "\n";
        str += "slide_id=" + getSlideId() + "\n";
        str += "widgetType=" + getWidgetType() + "\n";
        str += "widgetId=" + getWidgetId() + "\n";
        str += "widgetValue=" + getWidgetValue() + "\n";
        str += "audioPath=" + getAudioPath() + "\n";
        str += "*******************************";

        return str;
    }

    /**
     * Values for the origin field; READER is the field's default.
     */
    public enum Origin {
        READER,
        SLIDESHOW,
        COMPARATOR
    }

    /**
     * Constant names are the JSON values for "type". This set has GRAPHICAL where
     * AnnotationEntityWeb.Type has GRAPHIC, so converting between them by name fails for that
     * constant.
     */
    public enum Type {
        UNKNOWN,
        TEXT,
        AUDIO,
        BOOKMARK,
        HIGHLIGHT,
        UNDERLINE,
        GRAPHICAL,
        WIDGET
    }

    /**
     * Values for widget_type; UNKNOWN is the field's default.
     */
    public enum WidgetType {
        TEXTAREA,
        CHECKBOX,
        UNKNOWN
    }

    /**
     * A non-static inner class that holds only compile-time constant strings, so code reads them
     * as AnnotationEntity.Color.RED without any instance.
     */
    public class Color {
        public static final String RED = "#d01716";
        public static final String GREEN = "#0a7e07";
        public static final String BLUE = "#303f9f";
        public static final String YELLOW = "#fbc02d";

        /**
         * Aliases RED, the value that new annotations get through the color field initializer.
         */
        public static final String DEFAULT = RED;
    }
}
