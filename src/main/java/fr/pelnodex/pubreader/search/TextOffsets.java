/*
 * Static text helpers for search: mapping UTF-8 byte offsets from the index to Java string
 * offsets, and bringing text into the index's lowercase form without accents.
 */
package fr.pelnodex.pubreader.search;

import java.text.Normalizer;
import java.util.Locale;

public final class TextOffsets {

    private TextOffsets() {
    }

    /**
     * Converts a UTF-8 byte offset of the document to a character (UTF-16 unit) offset, counting on
     * from a byte offset whose character offset is already known.
     */
    public static int byteToCharOffset(int byteOffset, byte[] utf8Doc, int prevByte, int prevChar) {
        int chars = prevChar;
        // Stops at the end of the array as well, so an offset past the document returns the count
        // for the whole document.
        for (int i = prevByte; i < byteOffset && i < utf8Doc.length; i++) {
            int b = utf8Doc[i] & 0xFF;
            // Continuation bytes (10xxxxxx) add nothing. For "é" followed by "a" (C3 A9 61),
            // reaching byte offset 2 from (0, 0) counts only C3 and gives 1.
            if ((b & 0xC0) != 0x80) {
                // A lead byte starts a character; four-byte sequences take two UTF-16 units.
                chars += b >= 0xF0 ? 2 : 1;
            }
        }
        return chars;
    }

    /**
     * The form the index's terms.norm column holds: lower case, without diacritics.
     */
    public static String normalize(String text) {
        String decomposed = Normalizer.normalize(text.toLowerCase(Locale.ROOT), Normalizer.Form.NFD);
        // NFD splits "É" into "E" plus a combining accent; the lowercase "e" stays and the mark is
        // removed, so "Été" becomes "ete".
        return decomposed.replaceAll("\\p{M}+", "");
    }
}
