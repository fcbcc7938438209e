package fr.pelnodex.pubreader.search;

import android.database.Cursor;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public final class SearchIndex {
    // Used to insert markup into the snippet to highlight words
    private final String highlightOpenTag = "[[HI]]";
    /**
     * The markers must not look like HTML: snippets are stripped of "<...>" before the markers are
     * swapped for the caller's tags. In UTF-8, "[[HI]]" is 6 bytes and "[[/HI]]" is 7, which gives
     * tagsLength = 13. Change the number together with the tags, since it sizes the snippet
     * buffer.
     */
    private final String highlightCloseTag = "[[/HI]]";
    // Combined byte length of both highlight tags
    private final int tagsLength = 13;
    private SearchDatabase database;
    private List<HitGroup> results;
    /**
     * Index into results of the first hit group of the next page.
     */
    private int offset = 0;

    /**
     * The index file must already exist; SearchDatabase refuses to create one.
     */
    public SearchIndex(String pathToIndexDb) throws SearchException {
        database = new SearchDatabase(pathToIndexDb, true);
    }

    /**
     * Runs a full text search and resets the paging.
     */
    public final SearchResultSet search(String searchTerm) throws SearchException {
        // Reset variables
        results = null;
        // Clearing results makes the next nextPage call regroup the new result set.
        offset = 0;
        // Matching runs on "content"; the raw text comes from "document".
        SearchResultSet resultSet = database.search("epub", "documentId", "document", "content", searchTerm, false);
        return resultSet;
    }

    /**
     * Returns the next page of search results, or null once the offset is past the end.
     *
     * @param resultSet   all search results
     * @param openTag     the text replacing the opening highlight markup in the snippets
     * @param closeTag    the text replacing the closing highlight markup in the snippets
     * @param pageSize    the number of hit groups per page
     * @param pageNum     not used
     * @param itemsNumber not used
     */
    public final List<ResultItem> nextPage(SearchResultSet resultSet, String openTag, String closeTag, int pageSize,
                                           int pageNum, int itemsNumber) throws SearchException
    {
        // Group the hits of all results, only once
        if (results == null) {
            results = new ArrayList<>();
            // Get grouped hits for each document
            for (SearchResult result : resultSet.values()) {
                // Hits at most 20 bytes apart share a group and a snippet.
                List<HitGroup> groups = result.groupHits(20);
                results.addAll(groups);
            }
            // Sort all hit groups
            Collections.sort(results);
        }
        // Extract the SearchHits from the list of HitGroup objects on offset
        if (offset > results.size()) {
            // With 40 groups and pageSize 20, offsets 0 and 20 return full pages. Offset 40
            // returns an empty list, and only offset 60 returns null.
            return null;
        } else {
            List<ResultItem> items = new ArrayList<>();

            // Get a subset of the SearchHits for this page. Handle last page (size smaller than limit).
            List<HitGroup> groups =
                results.subList(offset, (offset + pageSize) > results.size() ? results.size() : offset + pageSize);
            // Groups are bucketed per document so each document's text is fetched once per page.
            Map<SearchResult, List<HitGroup>> groupsByDoc = new HashMap<>();
            for (HitGroup group : groups) {
                if (groupsByDoc.get(group.getResult()) == null) {
                    groupsByDoc.put(group.getResult(), new ArrayList<HitGroup>());
                }
                groupsByDoc.get(group.getResult()).add(group);
            }
            String docId;
            int prev_cfi_start;
            int prev_cfi_end;
            // For each search result, construct a snippet
            for (Map.Entry<SearchResult, List<HitGroup>> entry : groupsByDoc.entrySet()) {
                // Retrieve document
                Cursor cursor = database.runQuery(String.format("SELECT %s FROM %s WHERE rowid = %d",
                                                                "content", "epub", entry.getKey().getRowId()));
                try {

                // A rowid with no stored content aborts the whole page.
                if (cursor.moveToNext() == false) {
                    throw new SearchException("Aucun résultat pour " + "content");
                } else {
                    String md = cursor.getString(cursor.getColumnIndex("content"));
                    // Full-text offsets are byte offsets, so all snippet and hit arithmetic works
                    // on the UTF-8 bytes.
                    byte[] document = md.getBytes(StandardCharsets.UTF_8);

                    // prev_cfi_start is the byte end of the previous hit and prev_cfi_end its
                    // character end. Both restart at zero for each document.
                    prev_cfi_start = 0;
                    prev_cfi_end = 0;

                    // Process each SearchHit for all grouped HitLists per SearchResult
                    for (HitGroup group : entry.getValue()) {
                        String highlighted = buildSnippet(group, document, tagsLength, highlightOpenTag, highlightCloseTag, 50);
                        // Order matters here. HTML is stripped before the markers are replaced, so
                        // HTML-like caller tags survive.
                        highlighted = highlighted.replaceAll("\\<.*?>", "");
                        highlighted = highlighted.replaceAll("\\[\\[HI\\]\\]", openTag);
                        highlighted = highlighted.replaceAll("\\[\\[/HI\\]\\]", closeTag);
                        // Tabs, newlines, spaces and non-breaking spaces collapse to a single
                        // space.
                        highlighted = highlighted.replaceAll("[\t\n\u00A0 ]+", " ").trim();

                        group.setSnippet(highlighted);
                        // Build CFI for each SearchHit
                        for (Hit hit : group) {
                            // Reset to byte zero of new document or for set of SearchHits
                            if (prev_cfi_start > hit.getStart()) {
                                prev_cfi_start = 0;
                                prev_cfi_end = 0;
                            }
                            // Convert byte to character offset
                            int cfiStart =
                                TextOffsets.byteToCharOffset(hit.getStart(), document, prev_cfi_start, prev_cfi_end);
                            int cfiEnd = TextOffsets.byteToCharOffset(hit.getStart() + hit.getLength(), document,
                                                                      prev_cfi_start, prev_cfi_end);
                            prev_cfi_end = cfiEnd;
                            docId = entry.getKey().getDocumentId();
                            // Construct and set the CFI, also reset the base offset
                            hit.setCfi(database.buildCfi(docId, cfiStart, cfiEnd));
                            prev_cfi_start = hit.getStart() + hit.getLength();
                        }
                        // Build a page
                        items.add(new ResultItem(group, group.getStart(), entry.getKey().getDocumentId()));
                    }
                }
                } finally {
                    cursor.close();
                }
            }
            // HashMap iteration order is arbitrary; sorting restores ResultItem order.
            Collections.sort(items);

            // Increase the offset in relation to the pagination size
            offset += pageSize;
            return items;
        }
    }

    /**
     * Constructs a snippet with about contextLength bytes of context before and after the hits,
     * wrapping each hit in the open and close tags.
     *
     * @param hits          the grouped hits
     * @param document      the raw byte[] document
     * @param tagsLength    the byte length reserved for the tags around each hit
     * @param openTag       the markup tag for starting a hit
     * @param closeTag      the markup tag for closing a hit
     * @param contextLength the context size in bytes
     */
    private static String buildSnippet(HitGroup hits, byte[] document, int tagsLength,
                                       String openTag, String closeTag, int contextLength)
    {
        // Starting position for context, walk back to nearest space boundary
        int start = hits.getStart() - contextLength;
        if (start < 0) {
            // Edge case, first word in document is a hit
            start = 0;
        }
        // Walks back from start - contextLength to the nearest space (byte 32), or to byte 0. For
        // example, a group starting at byte 120 with 50 bytes of context starts scanning at byte
        // 70.
        byte c = document[start];
        while (start > 0) {
            if (c == 32) {
                if ((c & 0xC0) != 0x80) {
                    break;
                }
            }
            start--;
            c = document[start];
        }

        // Ending position for context, walk forward past the next space boundary
        int end = hits.getEnd() + contextLength;
        // If end is already past the document, it stays there and snipLen is clamped below.
        if (end < document.length) {
            c = document[end];
            while (end < document.length) {
                if (c == 32) {
                    if ((c & 0xC0) != 0x80) {
                        break;
                    }
                }
                c = document[end];
                end++;
            }
        }

        // This reduces to end - start. For start 68 and end 190 it is 122 bytes.
        int snipLen = end - hits.getStart() + contextLength + (hits.getStart() - contextLength - start);
        if (snipLen > document.length - start) {
            // Keeps the copy inside the document when the context runs past its end.
            snipLen = document.length - start;
        }
        // Copy range from start..end into new byte array
        byte[] tmpdoc = new byte[snipLen];
        System.arraycopy(document, start, tmpdoc, 0, tmpdoc.length);
        // Reserve enough size for the snippet and the tags around each hit
        ByteBuffer buffer = ByteBuffer.allocate(tmpdoc.length + hits.size() * tagsLength);
        // Track start copy location
        int prevPos = 0;
        // Copy only selected substrings from all hit locations, add open/closeTags to substrings
        for (Hit hit : hits) {
            // Skip hits overlapping the previous one
            if (hit.getStart() - start >= prevPos) {
                if (prevPos == 0) {
                    // Skip a truncated tag at the start of the snippet:
                    // start after the first '>' unless a '<' comes before it.
                    for (int i = 0; i < hit.getStart() - start - prevPos && tmpdoc[i] != 60; i++) {
                        if (tmpdoc[i] == 62) {
                            prevPos = i + 1;
                            break;
                        }
                    }
                }

                // Copy the text between the current p and the start of the (next) hit
                buffer.put(tmpdoc, prevPos, (hit.getStart() - start) - prevPos);
                // Add the responsive opening substring tag
                buffer.put(openTag.getBytes(Charset.forName("UTF-8")));
                // Copy the hit substring (selection) itself
                buffer.put(tmpdoc, hit.getStart() - start, hit.getLength());
                // Add the responsive closing substring tag
                buffer.put(closeTag.getBytes(Charset.forName("UTF-8")));
                // Move position to end of this hit/selection
                prevPos = (hit.getStart() - start) + hit.getLength();
            }
        }
        // By default, everything after the last tagged hit is kept.
        int end_offset = tmpdoc.length - prevPos;
        // Drop a truncated tag at the end of the snippet:
        // end before the last '<' unless a '>' comes after it.
        for (int i = tmpdoc.length - 1; i > prevPos && tmpdoc[i] != 62; i--) {
            if (tmpdoc[i] == 60) {
                end_offset = i - prevPos;
                break;
            }
        }

        // Add remainder of document text after last Hit (in tmpdoc)
        buffer.put(tmpdoc, prevPos, end_offset);
        return new String(buffer.array(), 0, buffer.array().length, Charset.forName("UTF-8"));
    }

    /**
     * Get the total number of results in the SearchResultSet
     *
     * @return int integer value
     */
    public final int resultCount() {
        // Counts hit groups, not documents. It is 0 after search() until nextPage has run.
        return results == null ? 0 : results.size();
    }

    public final List<String> suggest(String constraint, int limit, boolean diacritics) throws SearchException {
        String query = "SELECT term FROM %s WHERE norm LIKE ? ";
        query += " LIMIT %d";
        // A trailing % turns the normalized constraint into a prefix match. The constraint is
        // bound as a parameter, while limit is formatted into the SQL.
        constraint = TextOffsets.normalize(constraint) + "%";
        String sql = String.format(query, "terms", limit);
        return database.queryColumn(sql, "term", constraint);
    }

    public final void close() throws SearchException {
        database.close();
    }

}
