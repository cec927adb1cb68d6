package com.calvidor.mhub.netdoctor.lib.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Describes a database for SQLiteHelper: its file name, its current schema version and how to
 * build that schema in an empty database.
 */
public abstract class SQLiteCreator {

    public abstract String getName();

    public abstract int getVersion();

    /** Creates the full schema of getVersion() in a new database. */
    public abstract void onCreate(SQLiteDatabase db);
}
