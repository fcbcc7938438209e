package fr.pelnodex.pubreader.search;

import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteException;
import org.sqlite.database.sqlite.SQLiteGlobal;

/**
 * Opens an existing full-text index through the bundled SQLite build.
 */
public final class SearchDatabase {
    private String path;
    private SQLiteDatabase database = null;

    public SearchDatabase(String resource, boolean unstemed) throws SearchException {
        // Only the exact string ":memory" is rejected here. Any other path must name an existing
        // file.
        if (resource.equals(":memory")) {
            throw new SearchException("La création de base en mémoire n'est pas autorisée.");
        }
        File file = new File(resource);
        if (file.exists() == false) {
            throw new SearchException("La base " + file.getName() + " n'existe pas.");
        }

        // Runs before every open.
        SQLiteGlobal.initSnowball();
        try {
            database = SQLiteDatabase.openDatabase(resource, null, true);
        } catch (SQLiteException sql) {
            throw new SearchException(sql);
        }
        path = resource;
    }

    public final void close() throws SearchException {
        try {
            database.close();
        } catch (SQLiteException sql) {
            throw new SearchException(sql);
        }
    }

    /**
     * Returns the search results, keyed by document id.
     *
     * @param table           name of the table to fetch from
     * @param documentIdField name of the document id field
     * @param documentField   name of the raw document field
     * @param matchField      name of the document field to use for the full text search
     * @param term            the search term
     * @param notOcr          not used
     */
    public final SearchResultSet search(String table, String documentIdField, String documentField,
                                        String matchField, String term, boolean notOcr) throws SearchException {
        if (matchField == null) {
            // In SQLite FTS, matching against the table name searches every column.
            matchField = table;
        }

        // Create AND operators, replace & escape any - with a space
        term = term.replace("-", " ");
        StringBuilder termEncoded = new StringBuilder();
        String[] chunks = term.split(" ");
        for (String chunk : chunks) {
            if (chunk.equals("AND")) {
                termEncoded.append("and ");
            } else if (chunk.equals("OR")) {
                termEncoded.append("or ");
            } else {
                termEncoded.append(chunk);
                termEncoded.append(" ");
            }
        }
        term = termEncoded.toString().trim();

        // offsets() yields four integers per match: column, term, byte offset and byte length.
        String query = "SELECT %s, offsets(%s) AS offsets,  %s, %s  FROM %s WHERE %s MATCH ?";
        String sql = String.format(
            query, "rowid", table, documentIdField, documentField, table, matchField);
        // Only the term is bound. Table and column names are formatted into the SQL.
        Cursor cursor = runQuery(sql, new String[]{term});
        try {
            SearchResultSet resultSet = new SearchResultSet();
            // For each book document fetch the hits (offsets) from the raw document
            while (cursor.moveToNext()) {
                SearchResult result = new SearchResult();
                result.setRowId(cursor.getInt(cursor.getColumnIndex("rowid")));
                result.setDocumentId(cursor.getString(cursor.getColumnIndex(documentIdField)));
                result.setDocument(cursor.getString(cursor.getColumnIndex(documentField)));
                // Parse offset string
                result.parseOffsets(cursor.getString(cursor.getColumnIndex("offsets")));
                // Add current result to the results
                resultSet.put(result.getDocumentId(), result);
            }
            return resultSet;
        } catch (SQLiteException e) {
            throw new SearchException("Erreur lors de la recherche de " + term, e);
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds the CFI step-elements with CFI offsets.
     *
     * @param idref   the idref of the document
     * @param start   the start character offset
     * @param limit   the end character offset
     */
    public final String buildCfi(String idref, int start, int limit) throws SearchException {
        // Fix CFI with offsets by finding the previous CFI in the database
        String query = "SELECT * FROM %s WHERE %s = ? AND %s <= %d ORDER BY %s DESC LIMIT 1";
        String sql =
            String.format(query, "cfi", "documentId", "offset", start, "offset");
        Cursor cfiCursor = runQuery(sql, new String[]{idref});
        try {
            // With no matching row, getString throws CursorIndexOutOfBoundsException, which
            // becomes a SearchException.
            cfiCursor.moveToNext();
            String cfi = cfiCursor.getString(cfiCursor.getColumnIndex("cfi"));
            int offset = cfiCursor.getInt(cfiCursor.getColumnIndex("offset"));

            // Suffix the Highlight CFI with the relative character location in the document
            String cfiStart = "";
            String cfiEnd = "";
            int start2 = start - offset;
            int end = limit - offset;
            // Raised as an unchecked IllegalStateException, not a SearchException.
            if (start2 < 0 || end < 0 || end < start2) {
                throw new IllegalStateException(
                    "Erreur lors de la création d'un CFI pour " + idref + " : " + start + " " + limit);
            }
            cfiStart += cfi.substring(cfi.lastIndexOf("/"), cfi.length()) + ":" + start2;
            cfiEnd += cfi.substring(cfi.lastIndexOf("/"), cfi.length()) + ":" + end;

            cfi = cfi.substring(0, cfi.lastIndexOf("/")) + "," + cfiStart + "," + cfiEnd;
            return cfi;
        } catch (CursorIndexOutOfBoundsException curs) {
            throw new SearchException("Aucun CFI trouvé pour ce couple docId-offset");
        } catch (SQLiteException e) {
            throw new SearchException("Aucun CFI trouvé pour ce couple docId-offset");
        } finally {
            cfiCursor.close();
        }
    }

    /**
     * Returns the column's values in cursor order, or an empty list when no rows match.
     */
    public final List<String> queryColumn(String sql, String column, String... value) throws SearchException {
        List<String> list = new ArrayList<>();
        Cursor cursor = runQuery(sql, value);
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex(column)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private Cursor runQuery(String sql, String[] args) throws SearchException {
        try {
            return database.rawQuery(sql, args);
        } catch (SQLiteException e) {
            throw new SearchException(e);
        }
    }

    /**
     * Takes no bind arguments, so any value must already be formatted into sql.
     */
    public final Cursor runQuery(String sql) throws SearchException {
        try {
            return database.rawQuery(sql, new String[0]);
        } catch (SQLiteException e) {
            throw new SearchException(e);
        }
    }
}
