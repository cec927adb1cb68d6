/*
 * Version 3 step, chained after a NetHospitalUpdater2 built with the same Context. onUpgrade adds
 * NetHospitalRegNo to tb_expertInfo and returns 3. The ALTER throws if the column already exists,
 * as it does in tables made by NetHospitalDBCreator.
 */
package com.calvidor.mhub.netdoctor.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class NetHospitalUpdater3 extends SQLiteUpdater {
    private Context mContext = null;
    
    public NetHospitalUpdater3(Context context) {
        super(new NetHospitalUpdater2(context));
        mContext = context;
    }

    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public int onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String strSql = "alter table tb_expertInfo add NetHospitalRegNo text";
        db.execSQL(strSql);
        return getVersion();
    }
}
