package com.calvidor.mhub.netdoctor.lib.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * One link of an upgrade chain. Each link knows the schema change from the version before it to
 * getVersion() and wraps the link of the previous version (null for the first link), so the last
 * link stands for the whole chain.
 */
public abstract class SQLiteUpdater {

    private SQLiteUpdater mPrevious = null;

    public SQLiteUpdater() {
    }

    public SQLiteUpdater(SQLiteUpdater previous) {
        mPrevious = previous;
    }

    public abstract int getVersion();

    /**
     * Changes the schema from getVersion() - 1 to getVersion(); oldVersion and newVersion are
     * those of the whole upgrade. Returns the version this link reached (by convention
     * getVersion()); the chain does not rely on it, as NetHospitalUpdater2 returns 0. A failing
     * statement throws, which aborts the upgrade.
     */
    public abstract int onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Runs the chain: the previous links first, then this link if the database is older than
     * getVersion() and the target is not below it.
     */
    public final void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (mPrevious != null) {
            mPrevious.upgrade(db, oldVersion, newVersion);
        }
        if (oldVersion < getVersion() && getVersion() <= newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }
    }
}
