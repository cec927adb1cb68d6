/*
 * Connects SQLiteOpenHelper to the SQLiteCreator and SQLiteUpdater types. The creator supplies the
 * file name, version and full schema for a new database, and an existing older database is
 * upgraded by running the whole updater chain.
 */
package com.calvidor.mhub.netdoctor.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvidor.mhub.netdoctor.lib.log.LogConsts;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;

/**
 * Open helper whose name, version and schema come from a SQLiteCreator and whose upgrades run
 * through a SQLiteUpdater chain.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = LogConsts.TAG_PREFIX + "SQLiteHelper";
    private SQLiteCreator mCreator;
    private SQLiteUpdater mUpdater;

    public SQLiteHelper(Context context, SQLiteDatabase.CursorFactory factory, SQLiteCreator creator,
                        SQLiteUpdater updater) {
        // The creator's version is read once here; SQLiteOpenHelper compares it with the stored
        // version to decide between onCreate and onUpgrade.
        super(context, creator.getName(), factory, creator.getVersion());
        mCreator = creator;
        mUpdater = updater;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        mCreator.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logcat.i(TAG, "onUpgrade " + oldVersion + " -> " + newVersion);
        // mUpdater should be the last link of the chain, because upgrade walks back through the
        // earlier ones; e.g. going from 3 to 5 runs the links for 4 and 5, in that order.
        mUpdater.upgrade(db, oldVersion, newVersion);
    }
}
