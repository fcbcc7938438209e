/*
 * Wraps a HitGroup for display, together with a start offset and a document id that the
 * constructor takes as separate values. The title is the group's snippet, the list of strings is
 * the group's hit CFIs, and items sort by document id and then by start.
 */
package fr.pelnodex.pubreader.search;

import java.util.ArrayList;
import java.util.List;

/**
 * One search result line: the highlighted snippet of a hit group, its document (the spine idref)
 * and the CFIs of its hits.
 */
public final class ResultItem implements Comparable<ResultItem> {
    private final HitGroup group;
    /**
     * Stored on its own and used only by compareTo; nothing here checks that it matches the
     * group's first hit.
     */
    private final int start;
    private final String documentId;

    public ResultItem(HitGroup group, int start, String documentId) {
        this.group = group;
        this.start = start;
        this.documentId = documentId;
    }

    public final String getIdentifier() {
        return documentId;
    }

    public final String getTitle() {
        return group.getSnippet();
    }

    /**
     * Builds a new list on every call: one CFI per hit in group order, null for any hit whose CFI
     * was never set.
     */
    public final List<String> getSnippets() {
        List<String> cfis = new ArrayList<>();
        for (Hit hit : group) {
            cfis.add(hit.getCfi());
        }
        return cfis;
    }

    /**
     * Orders by document, then by position in the document.
     */
    @Override
    public final int compareTo(ResultItem other) {
        // Plain String order, so for example "ch10" sorts before "ch2".
        int byDocument = documentId.compareTo(other.documentId);
        return byDocument != 0 ? byDocument : Integer.compare(start, other.start);
    }
}
