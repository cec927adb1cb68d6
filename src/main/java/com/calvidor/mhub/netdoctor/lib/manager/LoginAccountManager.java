/*
 * Remembers login credentials in tb_loginAccount, scoped by a mode and a hospitalId fixed when the
 * manager is constructed. Saves stamp both values into the row, and every read and delete filters
 * on both. The composite primary key lets saveLoginAccount use replace, which overwrites an
 * existing entry for the same username and refreshes its updateTime. getLoginAccountByLimit orders
 * by updateTime, so the most recently saved accounts come first. The create-table statement is
 * only exposed as a public constant and is not executed in this class.
 */
package com.calvidor.mhub.netdoctor.lib.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvidor.mhub.netdoctor.lib.bean.LoginAccount;
import com.calvidor.mhub.netdoctor.lib.db.NetHospitalDBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoginAccountManager {

    private static final String TABLE_NAME_LOGINACCOUNT = "tb_loginAccount";

    /**
     * The key (username, mode, hospitalId) lets the same username be stored once for each mode and
     * hospital pair.
     */
    public static final String SQL_CREATE_TABLE_LOGIN_ACCOUNT = "create table if not exists "
            + TABLE_NAME_LOGINACCOUNT + "(username text, password text, "
            + "updateTime integer, mode integer, hospitalId integer, primary key(username,mode,hospitalId))";

    private static final String COLUMN_NAME_USERNAME = "username";
    private static final String COLUMN_NAME_PASSWORD = "password";
    private static final String COLUMN_NAME_UPDATETIME = "updateTime";
    private static final String COLUMN_NAME_MODE = "mode";
    private static final String COLUMN_NAME_HOSPITALID = "hospitalId";

    private static final String TAG = LoginAccountManager.class.getSimpleName();

    private Context mCtx;

    /**
     * Written into every saved row and used as a filter in every query, so managers built with
     * different modes see separate account lists.
     */
    private int mMode;

    /**
     * Scopes rows the same way mMode does, one account list per hospital.
     */
    private int mHospitalId;

    public LoginAccountManager(Context mCtx, int mode, int hospitalId) {
        this.mCtx = mCtx;
        this.mMode = mode;
        this.mHospitalId = hospitalId;
    }

    /**
     * A null account returns true without writing anything, and so does a database that is not
     * open.
     */
    public boolean saveLoginAccount(LoginAccount account) {
        boolean result = true;
        if (account != null) {
            SQLiteDatabase db = null;
            try {
                db = NetHospitalDBHelper.getNetHospitalDBHelper(mCtx).getWritableDatabase();
                if (db.isOpen()) {
                    ContentValues value = new ContentValues();
                    value.put(COLUMN_NAME_USERNAME, account.getUsername());
                    value.put(COLUMN_NAME_PASSWORD, account.getPassword());
                    // The time in milliseconds is the sort key for getLoginAccountByLimit, so
                    // re-saving an account moves it to the front.
                    value.put(COLUMN_NAME_UPDATETIME, System.currentTimeMillis());
                    value.put(COLUMN_NAME_MODE, mMode);
                    value.put(COLUMN_NAME_HOSPITALID, mHospitalId);

                    // replace removes any row with the same key and inserts the new one. It
                    // returns -1 on failure, which becomes false.
                    long row = db.replace(TABLE_NAME_LOGINACCOUNT, null, value);
                    if (row == -1) {
                        result = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                close(db);
            }
        }
        return result;
    }

    public List<LoginAccount> getLoginAccountByLimit(int max) {
        List<LoginAccount> loginAccountList = null;

        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mCtx).getReadableDatabase();
        // max becomes the row count of "limit 0,max", so max = 3 returns at most the three newest
        // accounts for this mode and hospital.
        String sql = String.format(Locale.getDefault(),
                "select * from %s where (%s=%d) and (%s=%d) order by %s desc limit 0,%d",
                TABLE_NAME_LOGINACCOUNT, COLUMN_NAME_MODE, mMode,
                COLUMN_NAME_HOSPITALID, mHospitalId,
                COLUMN_NAME_UPDATETIME, max);

        if (db.isOpen()) {
            Cursor cursor = db.rawQuery(sql, null);
            // A fresh cursor starts before the first row, so moveToNext visits every row,
            // beginning with the first.
            while (cursor.moveToNext()) {
                String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USERNAME));
                String password = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PASSWORD));
                LoginAccount loginAccount = new LoginAccount(username, password);
                // The list is created only when the first row arrives, so an empty result returns
                // null rather than an empty list.
                if (loginAccountList == null) {
                    loginAccountList = new ArrayList<>();
                }
                loginAccountList.add(loginAccount);
            }
            cursor.close();
        }
        close(db);

        return loginAccountList;
    }

    public LoginAccount getLoginAccountByUsername(String name) {
        LoginAccount loginAccount = null;
        if (name != null) {
            SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mCtx).getReadableDatabase();
            // The username is bound as a parameter and matched as given. mode and hospitalId are
            // ints formatted straight into the SQL.
            String sql = String.format(Locale.getDefault(),
                    "select * from %s where (%s=?) and (%s=%d) and (%s=%d)",
                    TABLE_NAME_LOGINACCOUNT,
                    COLUMN_NAME_USERNAME,
                    COLUMN_NAME_MODE, mMode,
                    COLUMN_NAME_HOSPITALID, mHospitalId);

            if (db.isOpen()) {
                Cursor cursor = db.rawQuery(sql, new String[] { name });
                if (cursor != null) {
                    // The primary key allows at most one row per username, mode and hospital, so
                    // reading only the first row is enough.
                    if (cursor.moveToFirst()) {
                        String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USERNAME));
                        String password = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PASSWORD));
                        loginAccount = new LoginAccount(username, password);
                    }
                    cursor.close();
                }
            }
            close(db);
        }

        return loginAccount;
    }

    public void deleteLoginAccount(String username) {
        if (username != null) {
            SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mCtx).getWritableDatabase();
            // Deletes only this username's entry for the current mode and hospital. Entries under
            // other modes or hospitals stay.
            String sql = String.format(Locale.getDefault(), "delete from %s where (%s=?) and (%s=%d) and (%s=%d)",
                    TABLE_NAME_LOGINACCOUNT, COLUMN_NAME_USERNAME,
                    COLUMN_NAME_MODE, mMode,
                    COLUMN_NAME_HOSPITALID, mHospitalId);
            if (db.isOpen()) {
                db.execSQL(sql, new Object[] { username });
            }
            close(db);
        }
    }

    /**
     * Exceptions from close are printed and swallowed, so closing never fails the calling method.
     */
    private void close(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
