/*
 * Gives static access to NetDoctor.db through SQLiteHelper and reads and writes key-value pairs in
 * tb_config. setNetHospitalDBHelper must be called first to store the creator and updater;
 * otherwise getNetHospitalDBHelper passes nulls. Every call builds a new SQLiteHelper, and
 * writeConfig and readConfig each open and close their own.
 */
package com.calvidor.mhub.netdoctor.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.calvidor.mhub.netdoctor.lib.log.LogConsts;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;

public class NetHospitalDBHelper  {
    private final static String TAG = LogConsts.TAG_PREFIX + "NetHospitalDBHelper";
    private static SQLiteCreator mCreator;
    private static SQLiteUpdater mUpdater;

	public static void setNetHospitalDBHelper(SQLiteCreator creator, SQLiteUpdater updater){
		mCreator = creator;
		mUpdater = updater;
	}

    public static SQLiteHelper getNetHospitalDBHelper(Context context) {
    	return new SQLiteHelper(context, null, mCreator, mUpdater);
    }
    
    /**
     * 
    * @Description:    把配置项(key——value)写入到数据表tb_config中
    * @param key 
    * @param value
     */
    public static boolean writeConfig(Context context, String key, String value) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("Key", key);
		initialValues.put("Value", value == null ? "" : value);
		
		SQLiteHelper dbHelper = NetHospitalDBHelper.getNetHospitalDBHelper(context);
		boolean ret = true;
		try {
			// Key is tb_config's primary key, so replace overwrites any existing row. replace
			// reports its own failure as -1, which becomes false here, while the catch handles
			// exceptions raised when the database is opened.
			ret = dbHelper.getWritableDatabase().replace("tb_config", null,
					initialValues) != -1;
		} catch (SQLException e) {
			ret = false;
			Logcat.e(TAG, "Failed to write config! key:" + key + ", value:"
					+ value, e);
		} finally {
			dbHelper.close();
		}

		return ret;
	}
    
    // 获取配置项
    public static String readConfig(Context context, String key) {
		SQLiteHelper dbHelper = NetHospitalDBHelper.getNetHospitalDBHelper(context);
		String result = "";
		Cursor cur = null;
		try {
			cur = dbHelper.getReadableDatabase().query("tb_config",
					new String[] { "Value" }, "Key = ?", new String[] { key },
					null, null, null);
			// result stays "" when the key is missing or on any error. Since writeConfig stores
			// null as "", a missing key and a null value read back the same.
			if (null != cur && cur.moveToFirst() && cur.getCount() == 1) {
				result = cur.getString(0);
			}
		} catch (Exception e) {
			Logcat.e(TAG, "Failed to read config! key:" + key, e);
		} finally {
			if (null != cur) {
				cur.close();
			}
			dbHelper.close();
		}
		return result;
	}
}
