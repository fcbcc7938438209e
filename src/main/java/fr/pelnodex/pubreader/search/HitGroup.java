/*
 * A list of Hit objects that also carries the SearchResult it belongs to and the snippet text
 * built for it. Groups sort by the result's document id and then by the first hit's byte offset.
 * Equality and hashing are by identity, unlike ArrayList's content equality, so two groups holding
 * the same hits stay distinct in hash-based collections.
 */
package fr.pelnodex.pubreader.search;

import java.util.ArrayList;

/**
 * Hits of one document close enough to share a snippet, in document order.
 */
public final class HitGroup extends ArrayList<Hit> implements Comparable<HitGroup> {
    /**
     * Must be set on both groups before compareTo, which reads its document id.
     */
    private SearchResult result;
    private String snippet;

    public final SearchResult getResult() {
        return result;
    }

    public final void setResult(SearchResult result) {
        this.result = result;
    }

    public final String getSnippet() {
        return snippet;
    }

    public final void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /**
     * Byte offset of the first hit.
     */
    public final int getStart() {
        // Needs at least one hit; get(0) throws on an empty group.
        return get(0).getStart();
    }

    /**
     * Byte offset just past the last hit.
     */
    public final int getEnd() {
        // With a last hit at start 40 and length 5, this returns 45.
        Hit last = get(size() - 1);
        return last.getStart() + last.getLength();
    }

    /**
     * Orders by document, then by position in the document.
     */
    @Override
    public final int compareTo(HitGroup other) {
        int byDocument = result.getDocumentId().compareTo(other.result.getDocumentId());
        // Two groups in the same document with the same first offset compare as 0, so a sorted set
        // keeps only one of them even though equals tells them apart.
        return byDocument != 0 ? byDocument : Integer.compare(getStart(), other.getStart());
    }

    @Override
    public final boolean equals(Object o) {
        return this == o;
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(this);
    }
}
