/*
 * Version 1 step of the updater chain. It passes no predecessor to SQLiteUpdater, and its
 * onUpgrade changes nothing and returns 1.
 */
package com.calvidor.mhub.netdoctor.lib.db;

import android.database.sqlite.SQLiteDatabase;

public class NetHospitalUpdater1 extends SQLiteUpdater {

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public int onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		return getVersion();
	}
	
}
