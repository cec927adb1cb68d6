/*
 * Keeps one row of push-server settings per hospital id in the mb_push_service_info table and
 * reads it back as a ServerInfo. saveServiceInfo first asks countServiceInfoRecord how many rows
 * carry the id, inserts when that count is zero and otherwise updates, so it acts as an
 * insert-or-update keyed by HospitalID. Each method gets its database from NetHospitalDBHelper and
 * closes it in finally, and exceptions raised while running the SQL are logged through Logcat
 * rather than rethrown.
 */
package com.calvidor.mhub.netdoctor.lib.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvidor.mhub.netdoctor.lib.bean.ServerInfo;
import com.calvidor.mhub.netdoctor.lib.db.NetHospitalDBHelper;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;

public class ServiceInfoManager {
    private static final String TAG = "ServiceInfoManager";
    // 数据库上下文
    private Context mContext = null;

    public ServiceInfoManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     *
     * function:添加医院配置信息
     *
     * @param stServerInfo
     *            医院管理信息
     * @return true : 成功，false : 失败
     */
    public boolean saveServiceInfo(ServerInfo stServerInfo) {
        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mContext).getWritableDatabase();
        // Becomes false only when the insert or update throws; a count of zero, which
        // countServiceInfoRecord also returns when its own query fails, selects the insert branch.
        boolean result = true;
        // 先判断在数据库中是否存在记录
        if (countServiceInfoRecord(stServerInfo.getiHospitalID()) == 0) {
            // 不存在插入
            try {
                // Values are spliced into the SQL text: HospitalID and Port go in unquoted as
                // numbers, and the four strings are single-quoted after escapeSql doubles any
                // quote, so a null string is stored as the text null.
                StringBuilder sql = new StringBuilder("insert into ").append("mb_push_service_info");
                sql.append("(HospitalID ,ServiceVersion,Token,PushServerIpAdress,Port,ServerName) ");
                sql.append("values( ");
                sql.append(String.valueOf(stServerInfo.getiHospitalID()));
                sql.append(", '").append(escapeSql(stServerInfo.getWebVersion())).append("', ");
                sql.append("'").append(escapeSql(stServerInfo.getToken())).append("', ");
                sql.append("'").append(escapeSql(stServerInfo.getIpAddress())).append("', ");
                sql.append(String.valueOf(stServerInfo.getPort())).append(", ");
                sql.append("'").append(escapeSql(stServerInfo.getServername())).append("' )");

                // execSQL throws on failure, which the catch turns into a false result.
                db.execSQL(sql.toString());
            } catch (Exception e) {
                result = false;
                Logcat.e(TAG, "Failed to saveServiceInfo!",e);
            } finally {
                db.close();
            }
        } else {
            // 存在则更新
            try {
                StringBuilder sql = new StringBuilder("update ").append("mb_push_service_info");
                sql.append(" set ServiceVersion = '").append(escapeSql(stServerInfo.getWebVersion())).append("', Token = '");
                sql.append(escapeSql(stServerInfo.getToken())).append("', PushServerIpAdress = '");
                sql.append(escapeSql(stServerInfo.getIpAddress())).append("',Port = ");
                sql.append(stServerInfo.getPort()).append(",ServerName = '");
                sql.append(escapeSql(stServerInfo.getServername())).append("' where HospitalID =");
                sql.append(stServerInfo.getiHospitalID());
                // The where clause touches every row with this HospitalID, so if several exist
                // they all receive the new values.
                db.execSQL(sql.toString());
            } catch (Exception e) {
                result = false;
                Logcat.e(TAG, "Failed to update saveServiceInfo!", e);
            } finally {
                db.close();
            }
        }

        return result;
    }

    /**
     * 
     * function:读取系统配置
     * 
     * @return ServerInfo 获取到的数据
     */
    public ServerInfo getServiceInfo(int HospitalID) {
        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mContext).getReadableDatabase();
        ServerInfo serviceInfo = null;
        Cursor cur = null;
        try {
            // Here HospitalID is a bound argument instead of text spliced into the SQL.
            cur = db.query("mb_push_service_info",
                    new String[] { "HospitalID", "ServiceVersion", "Token","PushServerIpAdress","Port","ServerName" }, "HospitalID = ?",
                    new String[] { String.valueOf(HospitalID) }, null, null,
                    null);
            // 如果找到对应记录,那么获取到字段
            if (cur != null && cur.moveToFirst()) {
                // A ServerInfo is built only when exactly one row matches; zero or several
                // matches, or an exception, leave the result null.
                if (cur.getCount() == 1) {
                    serviceInfo = new ServerInfo();
                    serviceInfo.setiHospitalID(cur.getInt(cur
                            .getColumnIndex("HospitalID")));
                    serviceInfo.setIpAddress(cur.getString(cur
                            .getColumnIndex("PushServerIpAdress")));
                    serviceInfo.setPort(cur.getInt(cur
                            .getColumnIndex("Port")));
                    serviceInfo.setServername(cur.getString(cur
                            .getColumnIndex("ServerName")));
                    serviceInfo.setToken(cur.getString(cur
                            .getColumnIndex("Token")));
                    serviceInfo.setWebVersion(cur.getString(cur
                            .getColumnIndex("ServiceVersion")));
                }
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Failed to read config! HospitalID:" + String.valueOf(HospitalID), e);
        } finally {
            if (cur != null) {
                cur.close();
            }
            db.close();
        }
        return serviceInfo;
    }

    /**
     *
     * function:统计HospitalID 在mb_push_service_info 表的记录数
     *
     * @param iHospitalID
     *            HospitalID
     * @return long：成功 : 记录个数
     */
    public long countServiceInfoRecord(int iHospitalID) {
        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mContext).getReadableDatabase();
        // The int id is appended directly, so it needs no quoting.
        StringBuilder sql = new StringBuilder("select count(*) from ").append("mb_push_service_info");
        sql.append(" where HospitalID = ").append(iHospitalID);
        long count = 0;
        Cursor c = null;
        try {
            c = db.rawQuery(sql.toString(), null);
            // count(*) returns one row; count stays 0 when the query throws, and saveServiceInfo
            // then takes that as no record.
            if (c != null && c.moveToFirst() && c.getCount() == 1) {
                count = c.getLong(0);
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Failed to getHospiatlInfo! sql = " + sql, e);
        } finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }

        return count;
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // String.valueOf maps a null field to the text null before quotes are doubled, so O'Neil
        // becomes O''Neil.
        return String.valueOf(value).replace("'", "''");
    }
}
