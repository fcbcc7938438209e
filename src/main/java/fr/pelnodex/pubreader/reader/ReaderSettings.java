/*
 * Holds four layout values, fixed at construction, and turns them into the JSON settings object
 * that the reader page takes.
 */
package fr.pelnodex.pubreader.reader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reader layout: spread, scroll mode, font size (percent) and line height, sent to the page as the
 * settings of ReadiumSDK.reader and ReadiumSDK.article.
 */
public final class ReaderSettings {

    public enum SpreadType {
        AUTO, SINGLE
    }

    public enum ScrollMode {
        AUTO
    }

    private final SpreadType spreadType;
    private final ScrollMode scrollMode;
    /**
     * Sent exactly as given; toJson does no range check.
     */
    private final int fontSize;
    private final int lineHeight;

    public ReaderSettings(SpreadType spreadType, ScrollMode scrollMode, int fontSize, int lineHeight) {
        this.spreadType = spreadType;
        this.scrollMode = scrollMode;
        this.fontSize = fontSize;
        this.lineHeight = lineHeight;
    }

    public SpreadType getSpreadType() {
        return spreadType;
    }

    public ScrollMode getScrollMode() {
        return scrollMode;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        // Enum names are lower-cased, so SINGLE becomes "single". Both enums must be non-null, or
        // toJson throws NullPointerException.
        o.put("syntheticSpread", spreadType.name().toLowerCase());
        o.put("scroll", scrollMode.name().toLowerCase());
        o.put("fontSize", fontSize);
        o.put("lineHeight", lineHeight);
        // new ReaderSettings(SINGLE, AUTO, 120, 1) gives
        // {"syntheticSpread":"single","scroll":"auto","fontSize":120,"lineHeight":1}.
        return o;
    }

    @Override
    public String toString() {
        return "ReaderSettings{" + spreadType + ", " + scrollMode + ", fontSize=" + fontSize + ", lineHeight=" + lineHeight + "}";
    }
}
