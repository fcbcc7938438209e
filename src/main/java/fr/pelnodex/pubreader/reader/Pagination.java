/*
 * Parses the pagination JSON from the reader page into the layout flag, the spine item count, and
 * one TocEntry per open page, in the order the page lists them; spineIndexOf reads only the first
 * of those entries.
 */
package fr.pelnodex.pubreader.reader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader page's pagination info: {isFixedLayout, spineItemCount, openPages: [{idref,
 * spineItemIndex, spineItemPageIndex}]}.
 */
public final class Pagination {

    private final boolean fixedLayout;
    /**
     * Holds spineItemCount, which is 0 when the JSON lacks it.
     */
    private final int pageCount;
    private final List<TocEntry> entries = new ArrayList<TocEntry>();

    private Pagination(boolean fixedLayout, int pageCount) {
        this.fixedLayout = fixedLayout;
        this.pageCount = pageCount;
    }

    public static Pagination parse(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // A missing isFixedLayout reads as false; a missing openPages leaves the list empty.
        Pagination pagination = new Pagination(o.optBoolean("isFixedLayout"), o.optInt("spineItemCount"));
        JSONArray pages = o.optJSONArray("openPages");
        for (int i = 0; pages != null && i < pages.length(); i++) {
            JSONObject page = pages.getJSONObject(i);
            // Each open page needs an idref, or parse throws JSONException; the two indexes
            // default to 0.
            pagination.entries.add(new TocEntry(page.getString("idref"), page.optInt("spineItemIndex"),
                    page.optInt("spineItemPageIndex")));
        }
        return pagination;
    }

    /**
     * Returns the live list, so a caller that changes it changes this pagination.
     */
    public List<TocEntry> getEntries() {
        return entries;
    }

    public boolean isFixedLayout() {
        return fixedLayout;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * The spine index of a page on idRef: the first open page's index when idRef is that page's,
     * else the next one, the other page of a spread. With a first open page at spine index 4,
     * another idRef gets 5. The pagination needs at least one open page.
     */
    public int spineIndexOf(String idRef) {
        TocEntry first = entries.get(0);
        // A null idRef never matches, so it gets the next index.
        return first.getIdRef().equals(idRef) ? first.getSpineIndex() : first.getSpineIndex() + 1;
    }
}
