/*
 * Keeps the hospital list in the tb_hospitalinfo table. It can read every row sorted by ShowOrder,
 * read one row by HospitalID, insert one HospitalInfo, or clear the table. Both readers map the
 * same fourteen columns into HospitalInfo using the same constructor argument order.
 * saveHospitalInfo only inserts and never updates, so what happens when a stored HospitalID is
 * saved again depends on the table definition. Read failures are logged: the list reader then
 * returns the rows it gathered so far, and the single-row reader returns null.
 */
package com.calvidor.mhub.netdoctor.lib.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.db.NetHospitalDBHelper;
import com.calvidor.mhub.netdoctor.lib.log.Logcat;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供医院信息管理
 * 获取或保存单个医院信息
 *
 */
public class HospitalInfoManager {
    private static final String TAG="HospitalInfoManager";
    /**
     * Used only to obtain the database helper for each call.
     */
    private Context mContext;
    public HospitalInfoManager(Context context){
        this.mContext = context;
    }
    /**
     * 获取所有医院信息列表（已按显示顺序排序）
     * @return 医院信息列表
     */
    public List<HospitalInfo> getHospiatlInfo(){
        // Sorting ascending on ShowOrder gives display order. Rows with equal ShowOrder come back
        // in no guaranteed order.
        String sql="select * from "+ "tb_hospitalinfo" + " ORDER BY " + "ShowOrder" + " asc";
        // The list is created before the query, so callers always get a non-null list, which is
        // empty when there are no rows.
        List<HospitalInfo> records = new ArrayList<HospitalInfo>();
        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mContext).getReadableDatabase();
        Cursor cur=null;
        try{
            cur = db.rawQuery(sql.toString(), null);
            if(cur != null&&cur.getCount()>0) {
                // The cursor is placed on the first row, and the loop then runs until isAfterLast
                // is true.
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    int iHospitalID = cur.getInt(cur.getColumnIndex("HospitalID"));
                    String HospitalName = cur.getString(cur.getColumnIndex("HospitalName"));
                    String EHospitalName = cur.getString(cur.getColumnIndex("EHospitalName"));
                    String MobileSiteUrl = cur.getString(cur.getColumnIndex("MobileSiteUrl"));
                    String HealthFunUrl = cur.getString(cur.getColumnIndex("HealthFunUrl"));
                    String JyFunUrl = cur.getString(cur.getColumnIndex("JyFunUrl"));
                    String MessageTypeUrl = cur.getString(cur.getColumnIndex("MessageTypeUrl"));
                    String DoctorUrl = cur.getString(cur.getColumnIndex("DoctorUrl"));
                    String ProjectCode = cur.getString(cur.getColumnIndex("ProjectCode"));
                    int ConfigItem = cur.getInt(cur.getColumnIndex("ConfigItem"));
                    String ServiceTip = cur.getString(cur.getColumnIndex("ServiceTip"));
                    int OrgId = cur.getInt(cur.getColumnIndex("OrgId"));
					int ShowOrder = cur.getInt(cur.getColumnIndex("ShowOrder"));
					String DoctorAppUrl = cur.getString(cur.getColumnIndex("DoctorAppUrl"));
                    // In the constructor call, ProjectCode comes before DoctorUrl and ServiceTip
                    // comes before ConfigItem. This follows HospitalInfo's parameter order rather
                    // than the column read order above, so keep it when editing.
                    records.add(new HospitalInfo(iHospitalID, HospitalName, EHospitalName, MobileSiteUrl, HealthFunUrl, JyFunUrl, MessageTypeUrl, ProjectCode, DoctorUrl, ServiceTip, ConfigItem, OrgId,ShowOrder, DoctorAppUrl));
                    // Without moveToNext the cursor would never pass the last row, and the loop
                    // would not end.
                    cur.moveToNext();
                }
            }
        } catch (Exception e) {
            // If a row fails partway through the loop, the rows already added stay in the list, so
            // a partial list is returned.
            Logcat.e(TAG,"Failed to getHospiatlInfo! sql = "+sql,e);
        }finally{
            if(cur!=null)
               cur.close();
            db.close();
        }
        return records;
    }

    /**
     * 根据医院标记获取单个医院信息
     * @param HospitalID: 医院标识
     * @return 单个医院信息
     */
    public HospitalInfo getHospiatlInfo(int HospitalID){
        // This overload with an int argument selects one row, and HospitalID is concatenated as a
        // numeric literal.
        String sql = "select * from " + "tb_hospitalinfo" +
        " where " + "HospitalID" + " = " + HospitalID;
        Cursor cur=null;
        HospitalInfo stHospitalInfo = null;
        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mContext).getReadableDatabase();
        try
        {
          cur = db.rawQuery(sql.toString(), null);
          // The inner if below is the sole body of this if, so both conditions must hold before
          // any mapping happens.
          if(cur!=null&&cur.getCount()>0)
          if(cur.moveToFirst())
           {
              int iHospitalID = cur.getInt(cur.getColumnIndex("HospitalID"));
              String HospitalName=cur.getString(cur.getColumnIndex("HospitalName"));
              String EHospitalName=cur.getString(cur.getColumnIndex("EHospitalName"));
              String MobileSiteUrl=cur.getString(cur.getColumnIndex("MobileSiteUrl"));
              String HealthFunUrl=cur.getString(cur.getColumnIndex("HealthFunUrl"));
              String JyFunUrl=cur.getString(cur.getColumnIndex("JyFunUrl"));
              String MessageTypeUrl=cur.getString(cur.getColumnIndex("MessageTypeUrl"));
              String DoctorUrl=cur.getString(cur.getColumnIndex("DoctorUrl"));
              String ProjectCode = cur.getString(cur.getColumnIndex("ProjectCode"));
              int ConfigItem = cur.getInt(cur.getColumnIndex("ConfigItem"));
              String ServiceTip=cur.getString(cur.getColumnIndex("ServiceTip"));
              int OrgId = cur.getInt(cur.getColumnIndex("OrgId"));
              int ShowOrder = cur.getInt(cur.getColumnIndex("ShowOrder"));
			  String DoctorAppUrl=cur.getString(cur.getColumnIndex("DoctorAppUrl"));
              // Same constructor argument order as in the list reader.
              stHospitalInfo =  new HospitalInfo(iHospitalID, HospitalName, EHospitalName, MobileSiteUrl, HealthFunUrl, JyFunUrl, MessageTypeUrl, ProjectCode, DoctorUrl, ServiceTip, ConfigItem, OrgId,ShowOrder,DoctorAppUrl);
           }
        } catch (Exception e) {
          Logcat.e(TAG,"Failed to getHospiatlInfo! sql = "+sql,e);
          // A failure returns null here, and the finally block still closes the cursor and the
          // database.
          return null;
        }finally{
            if(cur!=null){
               cur.close();
            }
            db.close();
        }
        // null here means no row had this HospitalID.
        return stHospitalInfo;
    }

    /**
     * 存储某一医院信息
     * @param stHospitalInfo: 医院信息
     */
    public boolean saveHospitalInfo(HospitalInfo stHospitalInfo){
        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mContext).getWritableDatabase();
        try
        {
            // 文本字段以参数绑定，String.valueOf 使 null 仍存为 "null"
            db.execSQL("insert into " + "tb_hospitalinfo" +
                                                                "( " + "HospitalID" + " ," +
                                                                "HospitalName" +
                                                                " ,"+"EHospitalName"+
                                                                " ,"+"MobileSiteUrl"+
                                                                "," + "HealthFunUrl" +
                                                                "," + "JyFunUrl" +
                                                                "," + "MessageTypeUrl" +
                                                                "," + "DoctorUrl" +
                                                                "," + "ProjectCode" +
                                                                "," + "ServiceTip" +
                                                                "," + "ConfigItem" + "," +
                                                                "OrgId" + ", " +
                                                                "ShowOrder" + "," +
																"DoctorAppUrl" +
                                                                ") values( " +
                                                                stHospitalInfo.getHospitalID() + ", ?, " +
                                                                "?, ?, " +
                                                                "?, ?, " +
                                                                "?, ?, " +
                                                                "?, ?, '" +
                                                                stHospitalInfo.getConfigItem() + "', '" + stHospitalInfo.getOrgId()+ "', '" +
                                                                stHospitalInfo.getShowOrder()+ "', ? )",
                    new Object[] { String.valueOf(stHospitalInfo.getHospitalName()),
                            String.valueOf(stHospitalInfo.getEHospitalName()),
                            String.valueOf(stHospitalInfo.getMobileSiteUrl()),
                            String.valueOf(stHospitalInfo.getHealthFunUrl()),
                            String.valueOf(stHospitalInfo.getJyFunUrl()),
                            String.valueOf(stHospitalInfo.getMessageTypeUrl()),
                            String.valueOf(stHospitalInfo.getDoctorUrl()),
                            String.valueOf(stHospitalInfo.getProjectCode()),
                            String.valueOf(stHospitalInfo.getServiceTip()),
                            String.valueOf(stHospitalInfo.getDoctorAppUrl()) });
        }
        catch (Exception e) {
            Logcat.e(TAG,"Failed to saveHospitalInfo!",e);
            // Any insert error, including a key conflict if the table defines one, is logged and
            // reported only as false.
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * 删除所有医院信息
     */
    public void deleteHispitalInfo(){
        // Removes every hospital row. With no try block, an exception from execSQL reaches the
        // caller.
        SQLiteDatabase db = NetHospitalDBHelper.getNetHospitalDBHelper(mContext).getWritableDatabase();
        String delSql= "delete from "+ "tb_hospitalinfo";
        db.execSQL(delSql);
        db.close();
    }

}
