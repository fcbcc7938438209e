// Stand-in for the Readium SDK (not published anywhere): an item of an EPUB package spine.
package org.readium.sdk.android;

import org.json.JSONException;
import org.json.JSONObject;

public class SpineItem {

    private final String idRef;
    private final String href;
    private final String mediaType;
    private final boolean linear;
    private final String pageSpread;
    private final String layout;
    String title = "";

    SpineItem(String idRef, String href, String mediaType, boolean linear, String pageSpread, String layout) {
        this.idRef = idRef;
        this.href = href;
        this.mediaType = mediaType;
        this.linear = linear;
        this.pageSpread = pageSpread;
        this.layout = layout;
    }

    public String getIdRef() {
        return idRef;
    }

    /**
     * Relative to the package base path.
     */
    public String getHref() {
        return href;
    }

    /**
     * The title of the first table of contents entry that links to this item, or "".
     */
    public String getTitle() {
        return title;
    }

    public String getMediaType() {
        return mediaType;
    }

    public boolean isLinear() {
        return linear;
    }

    /**
     * "page-spread-left", "page-spread-right" or "".
     */
    public String getPageSpread() {
        return pageSpread;
    }

    public boolean isFixedLayout(Package pkg) {
        String rendition = layout.isEmpty() ? pkg.getRenditionLayout() : layout;
        return "pre-paginated".equals(rendition);
    }

    public JSONObject toJSON() {
        JSONObject o = new JSONObject();
        try {
            o.put("href", href);
            o.put("idref", idRef);
            o.put("media_type", mediaType);
            o.put("page_spread", pageSpread);
            o.put("rendition_layout", layout);
            o.put("linear", linear ? "yes" : "no");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
