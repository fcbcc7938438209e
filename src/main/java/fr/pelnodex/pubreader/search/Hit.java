/*
 * A single search match, identified by four ints fixed at construction plus a mutable CFI string
 * filled in later. Equality and hashing use only the four ints, so a hit keeps its identity in
 * sets and maps after its CFI is set.
 */
package fr.pelnodex.pubreader.search;

/**
 * One match reported by offsets(): its column, term and UTF-8 byte range in the document, and the
 * CFI built for it.
 */
public final class Hit {
    private final int column;
    private final int term;
    private final int start;
    private final int length;
    /**
     * Null until setCfi is called; it is the only mutable field.
     */
    private String cfi;

    public Hit(int column, int term, int start, int length) {
        this.column = column;
        this.term = term;
        this.start = start;
        this.length = length;
    }

    public final int getStart() {
        return start;
    }

    public final int getLength() {
        return length;
    }

    public final String getCfi() {
        return cfi;
    }

    public final void setCfi(String cfi) {
        this.cfi = cfi;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof Hit)) {
            return false;
        }
        Hit hit = (Hit) o;
        // cfi is left out, so a hit with a CFI equals the same hit without one.
        return column == hit.column && term == hit.term && start == hit.start && length == hit.length;
    }

    @Override
    public final int hashCode() {
        // For (1, 2, 3, 4) this gives ((1*31+2)*31+3)*31+4 = 31810, which stays consistent with
        // equals.
        return ((column * 31 + term) * 31 + start) * 31 + length;
    }

    @Override
    public final String toString() {
        return "hit{" + column + " " + term + " " + start + " " + length + "}";
    }
}
