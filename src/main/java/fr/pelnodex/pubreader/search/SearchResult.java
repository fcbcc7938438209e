/*
 * Holds one document row from a full-text search together with its hits. parseOffsets reads a
 * space-separated string of integers in groups of four into Hit objects kept in parse order.
 * groupHits then splits those hits into HitGroups that each point back to this result.
 * parseOffsets must therefore run before groupHits, or there are no groups.
 */
package fr.pelnodex.pubreader.search;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public final class SearchResult {
    // Result data
    private String document;
    private String documentId;
    private int rowId;
    /**
     * The LinkedHashSet keeps the parse order, and groupHits relies on that order when it measures
     * the gap to the previous hit.
     */
    private Set<Hit> hits = new LinkedHashSet<>();

    protected final void parseOffsets(String offsets) {
        // The string must hold a multiple of four integers; "0 0 12 5 0 1 40 3", for example,
        // yields two hits.
        String[] offs = offsets.split(" ");
        for (int i = 0; i < offs.length; i += 4) {
            hits.add(new Hit(
                Integer.valueOf(offs[i]),
                Integer.valueOf(offs[i + 1]),
                Integer.valueOf(offs[i + 2]),
                Integer.valueOf(offs[i + 3])));
        }
    }

    /**
     * Groups hits lying at most hitLength bytes apart, with at most 10 hits per group.
     */
    protected final List<HitGroup> groupHits(int hitLength) {
        if (hits.isEmpty()) {
            return new ArrayList<>();
        }

        List<HitGroup> groups = new ArrayList<>();
        HitGroup chunk = null;
        Hit prev = null;
        // Counts the hits in the current group, so a new group starts once ten hits have been
        // added.
        int chunks = 1;
        for (Hit hit : hits) {
            if (prev == null) {
                chunk = new HitGroup();
            } else if (chunks == 10
                || hit.getStart() - (prev.getStart() + prev.getLength()) > hitLength) {
                groups.add(chunk);
                chunk = new HitGroup();
                chunks = 1;
            } else {
                chunks++;
            }
            // Setting the result on every iteration ensures each group, including the first,
            // points to this result.
            chunk.setResult(this);
            chunk.add(hit);
            prev = hit;
        }
        // The loop adds a group only when it starts the next one, so the last group is added here.
        if (chunk != null) {
            chunk.setResult(this);
            groups.add(chunk);
        }
        return groups;
    }

    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("result{").append("\n\t\t");
        buf.append(document).append(", ");
        for (Hit offset : hits) {
            buf.append(offset.toString());
        }
        buf.append("\n\t").append("}");
        return buf.toString();
    }

    public final String getDocumentId() {
        return documentId;
    }

    public final void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public final void setDocument(String document) {
        this.document = document;
    }

    public final int getRowId() {
        return rowId;
    }

    public final void setRowId(int rowId) {
        this.rowId = rowId;
    }
}
