/*
 * Version 2 step, chained after NetHospitalUpdater1 through the superclass constructor. Its
 * onUpgrade adds IsAllowAttent to tb_expertInfo, and SQLite fails this ALTER if that column
 * already exists.
 */
package com.calvidor.mhub.netdoctor.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class NetHospitalUpdater2 extends SQLiteUpdater {

	private Context mContext = null;
	
	public NetHospitalUpdater2(Context context) {
		super(new NetHospitalUpdater1());
		mContext = context;
		
	}

	@Override
	public int getVersion() {
		return 2;
	}

	@Override
	public int onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String strSql = "alter table tb_expertInfo add IsAllowAttent INTEGER";
		db.execSQL(strSql);
		return 0;
	}
}
