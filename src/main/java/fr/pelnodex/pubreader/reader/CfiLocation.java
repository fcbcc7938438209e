/*
 * Parses the selection JSON from the reader page into an immutable pair of spine idref and CFI.
 */
package fr.pelnodex.pubreader.reader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A selection as the reader page reports it: {idref, cfi}.
 */
public final class CfiLocation {

    public final String idRef;
    public final String cfi;

    private CfiLocation(String idRef, String cfi) {
        this.idRef = idRef;
        this.cfi = cfi;
    }

    public static CfiLocation parse(String json) throws JSONException {
        // Malformed JSON, or a missing idref or cfi member, throws JSONException; this never
        // produces null fields.
        JSONObject o = new JSONObject(json);
        return new CfiLocation(o.getString("idref"), o.getString("cfi"));
    }
}
