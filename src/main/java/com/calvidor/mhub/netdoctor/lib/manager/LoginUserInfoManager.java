/*
 * Holds the logged-in user's profile in the tb_login_user_info table. getLoginUserInfo maps only
 * the first row, and saveLoginUserInfo always inserts a new row. countLoginUserInfo and
 * deleteLoginUserInfo let a caller check for or clear an existing row before saving. IsCentral is
 * stored as the integer 1 or 0 and is read back as true for any non-zero value. Each method opens
 * its own database through NetHospitalDBHelper and closes it before returning.
 */
package com.calvidor.mhub.netdoctor.lib.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvidor.mhub.netdoctor.lib.bean.LoginUserInfo;
import com.calvidor.mhub.netdoctor.lib.db.NetHospitalDBHelper;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;

/**
 * 提供登录用户信息管理
 * 获取或保存登录用户信息
 *
 */
public class LoginUserInfoManager {
    private static final String TAG="LoginUserInfoManager";
    private Context mContext;
    public LoginUserInfoManager(Context context){
        this.mContext = context;
    }
    public LoginUserInfo getLoginUserInfo() {
        // There is no where clause or ordering, so when the table holds several rows, which one
        // comes first is not specified.
        String sql = "select * from " + "tb_login_user_info";
        Cursor cur = null;
        LoginUserInfo userInfo = null;
        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mContext).getReadableDatabase();
        try {
            cur = db.rawQuery(sql.toString(), null);
            // The inner if is the whole body of this if, and no row leaves userInfo null.
            if (cur != null && cur.getCount() > 0)
                if (cur.moveToFirst()) {
                    boolean IsCentral;
                    int IsCentralData = cur.getInt(cur.getColumnIndex("IsCentral"));
                    // Any non-zero value counts as true, so a stored 2 reads back as true, and
                    // only 0 gives false.
                    if (IsCentralData != 0) {
                        IsCentral = true;
                    } else {
                        IsCentral = false;
                    }
                    int SiteId = cur.getInt(cur.getColumnIndex("SiteId"));
                    int Status = cur.getInt(cur.getColumnIndex("Status"));
                    int OldId = cur.getInt(cur.getColumnIndex("OldId"));
                    int UserType = cur.getInt(cur.getColumnIndex("UserType"));
                    int Id = cur.getInt(cur.getColumnIndex("Id"));
                    String Tag = cur.getString(cur.getColumnIndex("Tag"));
                    String FullName = cur.getString(cur.getColumnIndex("FullName"));
                    String Cultural = cur.getString(cur.getColumnIndex("Cultural"));
                    String Identity = cur.getString(cur.getColumnIndex("Identity"));
                    String Password = cur.getString(cur.getColumnIndex("Password"));
                    // The arguments follow LoginUserInfo's constructor order, with IsCentral first
                    // and Password last.
                    userInfo = new LoginUserInfo(IsCentral, SiteId, Status, OldId, UserType, Id, Tag, FullName, Cultural, Identity, Password);
                }

        } catch (Exception e) {
            Logcat.e(TAG, "Failed to getLoginInfo! sql = " + sql, e);
        } finally {
            if (cur != null)
                cur.close();
            db.close();
        }
        // null covers an empty table, a missing column or a failed query.
        return userInfo;
    }

    public boolean saveLoginUserInfo(LoginUserInfo loginUserInfo) {
        // The database is opened before the null check, which is why the else branch also closes
        // it.
        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mContext).getWritableDatabase();
        boolean result = true;
        if (loginUserInfo != null) {
            try {
                // The boolean is turned into 1 or 0 because it is concatenated into the SQL as an
                // integer literal.
                int IsCentral = 0;
                // The integer fields go in unquoted. The five text fields are bound to the ? marks
                // in the order Tag, FullName, Cultural, Identity, Password.
                if (loginUserInfo.isIsCentral()) {
                    IsCentral = 1;
                }
                // 文本字段以参数绑定，null 存为 NULL
                db.execSQL("insert into " + "tb_login_user_info"
                        + "(" + "IsCentral" + " ,"
                        + "SiteId" + ","
                        + "Status" + ","
                        + "OldId" + ","
                        + "UserType" + ","
                        + "Id" + ","
                        + "Tag" + ","
                        + "FullName" + ","
                        + "Cultural" + ","
                        + "Identity" + ","
                        + "Password" + ") values( " +
                        IsCentral + ", " +
                        loginUserInfo.getSiteId() + ", " +
                        loginUserInfo.getStatus() + ", " +
                        loginUserInfo.getOldId() + ", " +
                        loginUserInfo.getUserType() + ", " +
                        loginUserInfo.getId() + ", " +
                        "?, " +
                        "?, " +
                        "?, " +
                        "?, " +
                        "? )",
                        new Object[] { loginUserInfo.getTag(),
                                loginUserInfo.getFullName(),
                                loginUserInfo.getCultural(),
                                loginUserInfo.getIdentity(),
                                loginUserInfo.getPassword() });

            } catch (Exception e) {
                Logcat.e(TAG, "Failed to saveLoginInfo!", e);
                result = false;
            } finally {
                db.close();
            }
        }else{
            // A null argument is reported as failure, and no row is written.
            result = false;
            db.close();
        }
        return result;
    }


    public long countLoginUserInfo() {
        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mContext).getReadableDatabase();
        // count(*) yields exactly one row even when the table is empty, with the value 0 in that
        // case.
        String sql = "select count(*) from " + "tb_login_user_info";
        long count = 0;
        Cursor c = null;
        try {
            c = db.rawQuery(sql.toString(), null);
            if (c != null && c.moveToFirst()) {
                if (c.getCount() == 1)
                    count = c.getLong(0);
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Failed to getLoginInfo! sql = " + sql, e);
        } finally {
            if (c != null)
                c.close();
            db.close();
        }
        // 0 means either an empty table or a failed count.
        return count;
    }

    /**
     * It returns true on every normal path. An exception from execSQL reaches the caller instead
     * of producing false.
     */
    public boolean deleteLoginUserInfo() {
        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mContext).getWritableDatabase();
        String sql = "delete from " + "tb_login_user_info";
        db.execSQL(sql);
        db.close();
        return true;
    }
}
