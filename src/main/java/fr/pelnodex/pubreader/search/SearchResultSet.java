/*
 * Maps each document id to its SearchResult, and putting a result with the same id replaces the
 * earlier one. toString prints one result per line, in HashMap iteration order.
 */
package fr.pelnodex.pubreader.search;

import java.util.HashMap;
import java.util.Iterator;

public final class SearchResultSet extends HashMap<String, SearchResult> {

    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("resultset{").append("\n");
        for (Iterator<SearchResult> it = values().iterator(); it.hasNext(); ) {
            buf.append("\t").append(it.next().toString());
            buf.append("\n");
        }
        buf.append("}").append("\n");
        return buf.toString();
    }
}
