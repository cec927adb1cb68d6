package com.calvidor.mhub.netdoctor.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calvidor.mhub.netdoctor.lib.manager.LoginAccountManager;
import com.calvidor.mhub.netdoctor.lib.manager.PushMessageManager;
import com.calvidor.mhub.netdoctor.lib.util.NetDoctorConstants;

public class NetHospitalUpdater5 extends SQLiteUpdater {
    public NetHospitalUpdater5(Context ctx) {
        // Passes the version 4 updater to the base class, continuing the chain.
        super(new NetHospitalUpdater4(ctx));
    }

    @Override
    public int getVersion() {
        return 5;
    }

    @Override
    public int onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 5 adds the work plan, login user, push message and login account tables that
        // NetHospitalDBCreator builds; the statements are the same IF NOT EXISTS ones.
        db.execSQL(NetDoctorConstants.CREATE_TABLE_WORK_PLAN);
        db.execSQL(NetDoctorConstants.CREATE_TABLE_LOGIN_USER_INFO);
        db.execSQL(PushMessageManager.SQL_CREATE_TABLE_PUSH_MESSAGE);
        db.execSQL(LoginAccountManager.SQL_CREATE_TABLE_LOGIN_ACCOUNT);
        return getVersion();
    }
}
