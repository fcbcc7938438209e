/*
 * Holds a newly created annotation's pagination, spine idref, CFI, on-screen point and note
 * content; the values are set once in the constructor and only read afterwards.
 */
package fr.pelnodex.pubreader.reader;

import android.graphics.Point;

/**
 * A new annotation as the reader page reports it (its page index and annotated text are not kept).
 */
public final class AnnotationData {

    private final Pagination pagination;
    private final String idRef;
    private final String cfi;
    private final Point position;
    private final String content;

    public AnnotationData(Pagination pagination, String idRef, String cfi, int pageIndex, int x, int y,
                          String annotatedText, String content) {
        this.pagination = pagination;
        this.idRef = idRef;
        this.cfi = cfi;
        // The two coordinates are combined into one Point, so x 120 and y 340 give Point(120,
        // 340).
        this.position = new Point(x, y);
        this.content = content;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public String getIdRef() {
        return idRef;
    }

    public String getCfi() {
        return cfi;
    }

    /**
     * Returns the stored Point itself. Point fields are public, so a caller that changes the Point
     * changes this annotation's position.
     */
    public Point getPosition() {
        return position;
    }

    public String getContent() {
        return content;
    }
}
