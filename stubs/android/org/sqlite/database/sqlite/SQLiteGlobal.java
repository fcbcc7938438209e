// Stand-in for the sqlite.org Android bindings (org.sqlite.database): android.database.sqlite needs no tokenizer set up.
package org.sqlite.database.sqlite;

public final class SQLiteGlobal {

    private SQLiteGlobal() {
    }

    public static void initSnowball() {
    }
}
