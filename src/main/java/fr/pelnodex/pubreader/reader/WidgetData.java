/*
 * An immutable record of six values set once by the constructor and read back through getters;
 * nothing checks or converts them, so any string may be null.
 */
package fr.pelnodex.pubreader.reader;

/**
 * A widget form value as the reader page saves it.
 */
public final class WidgetData {

    private final String id;
    private final String idRef;
    private final int spineItemIndex;
    private final String widgetId;
    private final String widgetType;
    private final String widgetValue;

    /**
     * id is a separate field from widgetId, and spineItemIndex is stored beside idRef, so callers
     * can key a saved value either way; the arguments are kept in the order given.
     */
    public WidgetData(String id, String idRef, int spineItemIndex, String widgetId, String widgetType,
                      String widgetValue) {
        this.id = id;
        this.idRef = idRef;
        this.spineItemIndex = spineItemIndex;
        this.widgetId = widgetId;
        this.widgetType = widgetType;
        this.widgetValue = widgetValue;
    }

    public String getId() {
        return id;
    }

    public String getIdRef() {
        return idRef;
    }

    public int getSpineItemIndex() {
        return spineItemIndex;
    }

    public String getWidgetId() {
        return widgetId;
    }

    public String getWidgetType() {
        return widgetType;
    }

    public String getWidgetValue() {
        return widgetValue;
    }
}
