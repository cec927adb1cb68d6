/*
 * Stores expert records in the tb_expertInfo table and reads them back, each row keyed by ExpertID
 * and mapped to or from an ExpertInfo. Each method gets its own database from
 * NetHospitalDBHelper.getNetHospitalDBHelper(mContext) and closes it before returning.
 * saveExpertInfo calls countExpertRecord first and uses the count to choose between an insert and
 * an update, so a save either adds a row or overwrites the row with the same ExpertID. Read and
 * save errors are logged and come back as null, zero or false. deleteExpertInfo lets exceptions
 * reach the caller.
 */
package com.calvidor.mhub.netdoctor.lib.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvidor.mhub.netdoctor.lib.bean.ExpertInfo;
import com.calvidor.mhub.netdoctor.lib.db.NetHospitalDBHelper;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;

/**
 * 提供专家信息管理
 * 获取或者保存单个专家信息
 *
 */
public class ExpertInfoManager {
    private static final String TAG = "ExpertInfoManager";
    /**
     * The context is used only to reach the database helper, and each call takes a new database
     * handle through it.
     */
    private Context mContext;
    public ExpertInfoManager(Context context){
        mContext = context;
    }
    /**
     * 获取单个专家信息
     * @param ExpertID: 专家标记
     * @return 单个专家信息
     */
    public ExpertInfo getExpertInfo(int ExpertID){
        // ExpertID is an int, so concatenating it gives a plain numeric literal, for example
        // "select * from tb_expertInfo where ExpertID = 42".
        String sql = "select * from " + "tb_expertInfo" +
                " where " + "ExpertID" + " = " + ExpertID;
        Cursor cur=null;
        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mContext).getReadableDatabase();
        try
        {
            cur = db.rawQuery(sql.toString(), null);
            // An empty result skips the mapping, and the method then returns null.
            if(cur!=null&&cur.getCount()>0){
                 // Only the first row is read, so any further rows with the same ExpertID are
                 // ignored.
                 if(cur.moveToFirst()) {
                     // Columns are looked up by name, so the column order in the table does not
                     // matter. A missing column gives index -1, the getter then throws, and the
                     // catch below turns that into a null result.
                     int mExpertID = cur.getInt(cur.getColumnIndex("ExpertID"));
                     int DrID = cur.getInt(cur.getColumnIndex("DrID"));
                     int OrgID = cur.getInt(cur.getColumnIndex("OrgID"));
                     String OrgName = cur.getString(cur.getColumnIndex("OrgName"));
                     String Department = cur.getString(cur.getColumnIndex("Department"));
                     String ExpertName = cur.getString(cur.getColumnIndex("ExpertName"));
                     int LevelID = cur.getInt(cur.getColumnIndex("LevelID"));
                     String Level = cur.getString(cur.getColumnIndex("Level"));
                     int IsAllowAttent = cur.getInt(cur.getColumnIndex("IsAllowAttent"));
                     String NetHospitalRegNo = cur.getString(cur.getColumnIndex("NetHospitalRegNo"));
                     // The arguments follow the order of ExpertInfo's constructor parameters, and
                     // that order is what must be kept if fields are added.
                     ExpertInfo stExpertInfo = new ExpertInfo(mExpertID, DrID, OrgID, OrgName, Department, ExpertName, LevelID, Level, IsAllowAttent, NetHospitalRegNo);
                     // Returning from inside try still runs the finally block, so the cursor and
                     // database are closed on this path too.
                     return stExpertInfo;
                 }
            }

        } catch (Exception e) {
            Logcat.e(TAG, "Failed to getExpertInfo! sql = "+sql,e);
        }finally{
            if(cur!=null)
                cur.close();
            db.close();
        }
        // null covers both "no such expert" and "query failed", and callers cannot tell the two
        // apart.
        return null;
    }

    /**
     * 存储某一个专家信息， 如有相同的则更新数据
     * @param stExpertInfo: 专家信息
     */
    public boolean saveExpertInfo(ExpertInfo stExpertInfo) {
        // The writable database is opened before the branch and is closed in the finally block of
        // whichever branch runs.
        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mContext).getWritableDatabase();
        boolean result = true;
        // countExpertRecord also returns 0 when its query throws, so a failed count sends the save
        // down the insert path.
        if (countExpertRecord (stExpertInfo.getExpertID ()) == 0) {//数据库中不存在该专家记录
            // Numeric fields are written inline as quoted literals such as '5'. The five text
            // fields are bound, in order, to the five ? marks: OrgName, Department, ExpertName,
            // Level, NetHospitalRegNo.
            try {
                // 文本字段以参数绑定，null 存为 NULL
                db.execSQL("insert into " + "tb_expertInfo" +
                        "(" + "ExpertID" + " ," + "DrID" +
                        ","+"OrgID"+","+"OrgName"+
                        ","+"Department"+","+"ExpertName"+
                        ","+"LevelID"+","+"Level"+
                        ","+"IsAllowAttent"+","+"NetHospitalRegNo"+") values( '" +
                        stExpertInfo.getExpertID() + "', '" + stExpertInfo.getDrID() + "', '" +
                        stExpertInfo.getOrgID() + "', ?, " +
                        "?, ?, '" +
                        stExpertInfo.getLevelID() + "', ?, '" +
                        stExpertInfo.getIsAllowAttent() + "', ?"+" )",
                        new Object[] { stExpertInfo.getOrgName(),
                                stExpertInfo.getDepartment(),
                                stExpertInfo.getExpertName(),
                                stExpertInfo.getLevel(),
                                stExpertInfo.getNetHospitalRegNo() });
            }
            catch (Exception e) {
                Logcat.e(TAG,"Failed to saveExpertInfo!",e);
                // The exception is swallowed, and false is the only failure signal the caller
                // gets.
                result = false;
            } finally {
                db.close();
            }
            return result;
        } else {//数据库中存在该专家记录，则更新
            try {
                // Every column except ExpertID is overwritten. The ? marks appear in the order
                // OrgName, Department, ExpertName, Level, NetHospitalRegNo, and ExpertID is
                // matched in the where clause as a quoted literal.
                String updateSql = new StringBuilder("update ").append("tb_expertInfo")
                        .append(" set ")
                        .append("DrID"+" = ")
                        .append("'")
                        .append(stExpertInfo.getDrID())
                        .append("', ")
                        .append("OrgID"+" = ")
                        .append("'")
                        .append(stExpertInfo.getOrgID())
                        .append("',")
                        .append("OrgName" +" = ")
                        .append("?,")
                        .append("Department" +" = ")
                        .append("?,")
                        .append("ExpertName"+" = ")
                        .append("?,")
                        .append("LevelID"+" = ")
                        .append("'")
                        .append(stExpertInfo.getLevelID())
                        .append("',")
                        .append("Level"+" = ")
                        .append("?,")
                        .append("IsAllowAttent"+" = ")
                        .append("'")
                        .append(stExpertInfo.getIsAllowAttent())
                        .append("',")
                        .append("NetHospitalRegNo"+" = ")
                        .append("?")
                        .append(" where "+"ExpertID"+" =")
                        .append("'")
                        .append(stExpertInfo.getExpertID())
                        .append("'")
                        .toString();
                // The bind array must list the text values in the same order as the ? marks built
                // above, or values land in the wrong columns.
                db.execSQL(updateSql, new Object[] { stExpertInfo.getOrgName(),
                        stExpertInfo.getDepartment(),
                        stExpertInfo.getExpertName(),
                        stExpertInfo.getLevel(),
                        stExpertInfo.getNetHospitalRegNo() });
            } catch (Exception e) {
                Logcat.e(TAG,"Failed to update saveExpertInfo!",e);
                result = false;
            } finally {
                db.close();
            }
            return result;
        }
    }

    /**
     * 根据ExpertID 统计专家个数
     * @param ExpertID: 专家标记
     * @return 记录数
     */
    public long countExpertRecord(int ExpertID) {
        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mContext).getReadableDatabase();
        // count(*) returns exactly one row even when nothing matches, with the value 0 in that
        // case.
        String sql = "select count(*) from " + "tb_expertInfo" +
                " where " + "ExpertID" + " = " + ExpertID;
        long count = 0;
        Cursor c = null;
        try {
            c = db.rawQuery(sql.toString(), null);
            // The getCount() == 1 check holds for any successful count(*) query. count stays 0
            // when the query fails or throws.
            if (c != null && c.moveToFirst()) {
                if (c.getCount() == 1)
                    count = c.getLong(0);
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Failed to getHospiatlInfo! sql = " + sql,e);
        } finally {
            if (c != null)
                c.close();
            db.close();
        }
        // 0 means either that no record exists or that the count failed.
        return count;
    }
    /**
     * 删除所有专家信息
     */
    public void deleteExpertInfo(){
        // Every row is removed because there is no where clause. There is no try block, so an
        // exception from execSQL reaches the caller.
        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mContext).getWritableDatabase();
        String delSql= "delete from "+ "tb_expertInfo";
        db.execSQL(delSql);
        db.close();
    }
}
