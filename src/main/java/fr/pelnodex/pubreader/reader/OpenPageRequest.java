/*
 * Carries one place for the reader to open. It is made by one of the static factories and sent to
 * the page through toJson, or rebuilt from the page's JSON by fromJson. Unused members are null,
 * and pageIndex is 0 unless it is given.
 */
package fr.pelnodex.pubreader.reader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the reader opens: a spine item (idRef) at a page index or a CFI, or an href resolved
 * against the document that holds it (baseHref, e.g. the navigation document).
 */
public final class OpenPageRequest {

    public final String idRef;
    public final String cfi;
    public final int pageIndex;
    public final String href;
    public final String baseHref;

    private OpenPageRequest(String idRef, String cfi, int pageIndex, String href, String baseHref) {
        this.idRef = idRef;
        this.cfi = cfi;
        this.pageIndex = pageIndex;
        this.href = href;
        this.baseHref = baseHref;
    }

    /**
     * Opens a spine item at its first page, index 0.
     */
    public static OpenPageRequest fromIdRef(String idRef) {
        return new OpenPageRequest(idRef, null, 0, null, null);
    }

    public static OpenPageRequest fromIdrefAndCfi(String idRef, String cfi) {
        return new OpenPageRequest(idRef, cfi, 0, null, null);
    }

    public static OpenPageRequest fromPosition(String idRef, int pageIndex) {
        return new OpenPageRequest(idRef, null, pageIndex, null, null);
    }

    public static OpenPageRequest fromHref(String href) {
        return new OpenPageRequest(null, null, 0, href, null);
    }

    public static OpenPageRequest fromHref(String href, String baseHref) {
        return new OpenPageRequest(null, null, 0, href, baseHref);
    }

    /**
     * Unlike fromHref, this also carries a page index for the target.
     */
    public static OpenPageRequest create(String href, String baseHref, int pageIndex) {
        return new OpenPageRequest(null, null, pageIndex, href, baseHref);
    }

    /**
     * Reads what toJson writes, and also the reader's bookmark answer {idref, contentCFI}.
     */
    public static OpenPageRequest fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // elementCfi wins when both members are present; when both are missing, the CFI is null.
        String cfi = o.has("elementCfi") ? o.getString("elementCfi") : o.optString("contentCFI", null);
        // Missing members come back as null, and a missing page index as 0. For example,
        // {"idref":"c2","contentCFI":"/4/2"} gives idRef c2, cfi /4/2, page index 0, and null href
        // and baseHref.
        return new OpenPageRequest(o.optString("idref", null), cfi, o.optInt("spineItemPageIndex"),
                o.optString("contentRefUrl", null), o.optString("sourceFileHref", null));
    }

    /**
     * The openPageRequest option of ReadiumSDK.reader.openBook; null members are left out.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.putOpt("idref", idRef);
        // The page index is always written, 0 included, because an int is never absent.
        o.put("spineItemPageIndex", pageIndex);
        o.putOpt("elementCfi", cfi);
        o.putOpt("contentRefUrl", href);
        o.putOpt("sourceFileHref", baseHref);
        // Passing this object's string back to fromJson gives the same five values.
        return o;
    }

    @Override
    public String toString() {
        return "OpenPageRequest{idRef=" + idRef + ", cfi=" + cfi + ", pageIndex=" + pageIndex + ", href=" + href
                + ", baseHref=" + baseHref + "}";
    }
}
