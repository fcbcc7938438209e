// Stand-in for the sqlite.org Android bindings (org.sqlite.database): the unchecked error their calls raise.
package org.sqlite.database.sqlite;

public class SQLiteException extends RuntimeException {

    public SQLiteException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
