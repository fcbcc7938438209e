/*
 * An immutable value with three fields set once through the package-private constructor, so only
 * code in this package can create entries; the getters return the fields unchanged.
 */
package fr.pelnodex.pubreader.reader;

/**
 * One page open in the reader, as the page reports it in its pagination info.
 */
public final class TocEntry {

    private final String idRef;
    private final int spineIndex;
    private final int position;

    /**
     * No checks: idRef may be null and both indexes are stored exactly as the page reported them.
     */
    TocEntry(String idRef, int spineIndex, int position) {
        this.idRef = idRef;
        this.spineIndex = spineIndex;
        this.position = position;
    }

    public String getIdRef() {
        return idRef;
    }

    public int getSpineIndex() {
        return spineIndex;
    }

    /**
     * The page index inside the spine item.
     */
    public int getPosition() {
        return position;
    }
}
