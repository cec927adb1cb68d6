/*
 * Version 4 step and the head of this chain: constructing it also builds NetHospitalUpdater3, 2
 * and 1 through their constructors. onUpgrade adds enforceupgrade to mb_update and then to
 * mb_update_latest, and returns 4.
 */
package com.calvidor.mhub.netdoctor.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class NetHospitalUpdater4 extends SQLiteUpdater {
    private Context mContext = null;
    
    public NetHospitalUpdater4(Context ctx) {
        super(new NetHospitalUpdater3(ctx));
        mContext = ctx;
    }

    @Override
    public int getVersion() {
        return 4;
    }

    @Override
    public int onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String strsql1 = "alter table mb_update add enforceupgrade TEXT";
        String strsql2 = "alter table mb_update_latest add enforceupgrade TEXT";
        // mb_update is altered first. If this statement throws, for example because the column
        // already exists, the exception leaves onUpgrade and mb_update_latest is not altered.
        db.execSQL(strsql1);
        db.execSQL(strsql2);
        return getVersion();
    }
}
