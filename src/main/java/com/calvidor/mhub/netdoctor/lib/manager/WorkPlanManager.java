/*
 * Stores and reads a doctor's schedule entries in the tb_workPlan table of the database supplied
 * by NetHospitalDBHelper. saveWorkPlanList writes a batch inside one transaction, replacing rows
 * that clash on the table's keys. The read methods funnel through getDataByTime, which selects the
 * current user's rows whose StartTime falls in a half-open range. getDataByMonth and getDataByDay
 * only turn calendar values into that range, and getFlagByMonth folds a month's rows into a
 * per-day flag map. getMaxUpdateTime reports the newest stored UpdateTime, and deleteWorkPlans
 * empties the table; each method opens the database itself and closes it when done.
 */
package com.calvidor.mhub.netdoctor.lib.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseBooleanArray;

import com.calvidor.mhub.netdoctor.lib.bean.WorkPlanDs;
import com.calvidor.mhub.netdoctor.lib.db.NetHospitalDBHelper;
import com.calvidor.mhub.netdoctor.lib.db.SQLiteHelper;
import com.calvidor.mhub.netdoctor.lib.util.CalendarUtil;
import com.calvidor.zzq.hxsdkhelperlib.ClientConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程管理类
 *
 */
public class WorkPlanManager {
	private static final String TAG = "WorkPlanManager";

	private Context mContext = null;
	/**
	 * Filled once in the constructor and used by getDataByTime and getMaxUpdateTime to limit their
	 * queries, so a manager keeps the user id that was current when it was built.
	 */
	private long mDoctorId = 0;//医生id
	
	 /**
     * 构造函数
     * @param context
     * **/
    public WorkPlanManager(Context context) {
    	mContext = context;
    	mDoctorId = ClientConfig.getInstance(context).getUserid();
    }
	
    /**
     * 批量保存日程到数据库
     * **/
	public boolean saveWorkPlanList(List<WorkPlanDs> dataList) {
		// Starts true, so a null list, an empty list or a database that is not open all report
		// success; it turns false only on a failed row or an exception.
		boolean result = true;
		
		if (dataList != null) {
			SQLiteHelper netHospitalDBHelper = NetHospitalDBHelper.
		    		getNetHospitalDBHelper(mContext);
			SQLiteDatabase netHospitalDB = netHospitalDBHelper.getWritableDatabase();
			
			if (netHospitalDB.isOpen()) {
				try {
					// All rows share one transaction: setTransactionSuccessful is called only when
					// every row succeeded, so endTransaction in the finally block commits the
					// whole batch or rolls all of it back.
					netHospitalDB.beginTransaction();
					
					for (int i = 0; i < dataList.size(); i++) {
						WorkPlanDs workPlanData = dataList.get(i);
						
						ContentValues vals = new ContentValues();
				    	// Each row is stored with the DrID carried by its own entry, not
				    	// mDoctorId, so the reads see it only if the two match.
				    	vals.put("DrID", workPlanData.getDrID());
				    	vals.put("TaskItemId", workPlanData.getTaskItemId());
				    	vals.put("PatientId", workPlanData.getPatientId());
				    	vals.put("SPRecordID", workPlanData.getSPRecordID());
				    	vals.put("ScheduleId", workPlanData.getScheduleId());
				    	vals.put("TaskName", workPlanData.getTaskName());
				    	vals.put("StageId", workPlanData.getStageId());
				    	vals.put("StartTime", workPlanData.getStartTime());
				    	vals.put("EndTime", workPlanData.getEndTime());
				    	vals.put("UpdateTime", workPlanData.getUpdateTime());
				    	vals.put("ExecuteStartTime", workPlanData.getExecuteStartTime());
				    	vals.put("ExecuteEndTime", workPlanData.getExecuteEndTime());
				    	vals.put("TaskCategoryId", workPlanData.getTaskCategoryId());
				    	vals.put("Description", workPlanData.getDescription());
				    	vals.put("ExecuterType", workPlanData.getExecuterType());
				    	vals.put("IsRequired", workPlanData.getIsRequired());
				    	vals.put("Creator", workPlanData.getCreator());
				    	vals.put("Invalid", workPlanData.getInvalid());
				    	vals.put("ExecuteStatus", workPlanData.getExecuteStatus());
				    	vals.put("ExecuterId", workPlanData.getExecuterId());
				    	vals.put("Executer", workPlanData.getExecuter());
				    	vals.put("EndExecuter", workPlanData.getEndExecuter());
				    	vals.put("EndExecuterId", workPlanData.getEndExecuterId());
				    	vals.put("ResultStatus", workPlanData.getResultStatus());
				    	vals.put("ResultDes", workPlanData.getResultDes());
				    	vals.put("WaningNum", workPlanData.getWaningNum());
				    	vals.put("WaningNumType", workPlanData.getWaningNumType());
				    	vals.put("PatientName", workPlanData.getPatientName());
				    	vals.put("Url", workPlanData.getUrl());
						
				    	// replace inserts the row, or first deletes any row that conflicts on a
				    	// unique or primary key, so saving an entry again overwrites the stored
				    	// one; it returns -1 on error.
				    	long rtData = netHospitalDB.replace("tb_workPlan", null, vals);
				    	
				    	// The first failed row stops the loop, and the rows already written in
				    	// this transaction are undone by the rollback.
				    	if (rtData == -1) {
				    		result = false;
				    		break;
						}
					}
					
					if (result) {
						netHospitalDB.setTransactionSuccessful();
					}
				}
				catch (Exception e) {
					// An exception also skips setTransactionSuccessful, so the batch is rolled
					// back and false is returned.
					result = false;
					
					e.printStackTrace();
				}
				finally {
					if (netHospitalDB != null) {
						try {
							// endTransaction runs whether or not the batch succeeded and has to
							// come before close.
							netHospitalDB.endTransaction();
							netHospitalDB.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * 根据月份获取对应月份的日期，有日程时为true，无日程时为false
	 * @param month 从1970到该月的月数
	 */
	public SparseBooleanArray getFlagByMonth(int month) {
		// Stays null when the month has no entries, so callers get null rather than an empty map.
		SparseBooleanArray dataMap = null;

		long minTime = CalendarUtil.getMillisByMonth(month);
		// The upper bound is the first instant of the next month, the same half-open range
		// getDataByMonth queries.
		long maxTime = CalendarUtil.getMillisByMonth(month+1);
		
		List<WorkPlanDs> dataList = getDataByMonth(month);
		
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				WorkPlanDs data = dataList.get(i);
				
				// getDataByMonth already returns only rows inside these bounds, so this check
				// repeats the query's range on each result.
				if ((data.getStartTime() >= minTime) && (data.getStartTime() < maxTime)) {
					if (dataMap == null) {
						dataMap = new SparseBooleanArray(5);
					}
					
					// Several entries on one day give the same key, so each day is stored once
					// with the value true.
					int dayByMonth = CalendarUtil.convertMillisToDay(data.getStartTime());
					
					dataMap.put(dayByMonth, true);
				}
			}
		}
		
		return dataMap;
	}

    /**
     * 根据月份查找对应月份的日程
     * @param month 从1970到该月的月数
     */
	public List<WorkPlanDs> getDataByMonth(int month) {
    	// For month m the range runs from the start of m up to, but not including, the start of m
    	// + 1; an entry at the first millisecond of the next month belongs to that next month.
    	long minTime = CalendarUtil.getMillisByMonth(month);
		long maxTime = CalendarUtil.getMillisByMonth(month+1);
		
		return getDataByTime(minTime, maxTime);
	}

    /**
     * 根据日期获取当天的日程列表
     * @param year 年
     * @param month 月
     * @param dayOfMonth 该月的天
     */
	public List<WorkPlanDs> getDataByDay(int year, int month, int dayOfMonth) {
    	long minTime = CalendarUtil.getMillisByDay(year, month, dayOfMonth, 0, 0, 0);
		// getDataByTime uses a strict upper bound, so the range ends at the next day's 00:00:00
		// and takes in the day's last second.
		long maxTime = CalendarUtil.getMillisByDay(year, month, dayOfMonth + 1, 0, 0, 0);
		
		return getDataByTime(minTime, maxTime);
	}
	
	 /**
     * 根据时间获得一个时间段内的日程
     * @param minTime 最小时间
     * @param maxTime 最大时间
     * @return 日程列表，无数据时为null
     */
    public List<WorkPlanDs> getDataByTime(long minTime, long maxTime) {
    	List<WorkPlanDs> dataList = null;

    	// Selects rows with minTime <= StartTime < maxTime whose DrID equals the id taken at
    	// construction, earliest first.
    	String sql = "select *" 
    			+ " from " + "tb_workPlan"
    			+ " where (" + "StartTime" + ">=" + minTime + ")"
    			+ " and (" + "StartTime" + "<" + maxTime + ")"
    			+ " and (" + "DrID" + "=" + mDoctorId + ")" 
    			+ " order by " + "StartTime" + " asc";

    	SQLiteHelper netHospitalDBHelper = NetHospitalDBHelper.
	    		getNetHospitalDBHelper(mContext);
    	SQLiteDatabase netHospitalDB = netHospitalDBHelper.getReadableDatabase();
    	
    	// When the database is not open no query runs and null is returned.
    	if (netHospitalDB.isOpen()) {
    		Cursor rs = netHospitalDB.rawQuery(sql, null);

    		// Each column's index is looked up by name for every row, so the order of columns in
    		// the table does not matter.
    		while (rs.moveToNext()) {
		        //数据库字段索引
    			long DrID = rs.getLong(rs.getColumnIndex("DrID"));
    			int TaskItemId = rs.getInt(rs.getColumnIndex("TaskItemId"));
    			int PatientId = rs.getInt(rs.getColumnIndex("PatientId"));
    			int SPRecordID = rs.getInt(rs.getColumnIndex("SPRecordID"));
    			int ScheduleId = rs.getInt(rs.getColumnIndex("ScheduleId"));
    			String TaskName = rs.getString(rs.getColumnIndex("TaskName"));
    			int StageId = rs.getInt(rs.getColumnIndex("StageId"));
    			long StartTime = rs.getLong(rs.getColumnIndex("StartTime"));
    			long EndTime = rs.getLong(rs.getColumnIndex("EndTime"));
    			long UpdateTime = rs.getLong(rs.getColumnIndex("UpdateTime"));
    			long ExecuteStartTime = rs.getLong(rs.getColumnIndex("ExecuteStartTime"));
    			long ExecuteEndTime = rs.getLong(rs.getColumnIndex("ExecuteEndTime"));
    			int TaskCategoryId = rs.getInt(rs.getColumnIndex("TaskCategoryId"));
    			String Description = rs.getString(rs.getColumnIndex("Description"));
    			int ExecuterType = rs.getInt(rs.getColumnIndex("ExecuterType"));
    			int IsRequired = rs.getInt(rs.getColumnIndex("IsRequired"));
    			String Creator = rs.getString(rs.getColumnIndex("Creator"));
    			int Invalid = rs.getInt(rs.getColumnIndex("Invalid"));
    			int ExecuteStatus = rs.getInt(rs.getColumnIndex("ExecuteStatus"));
    			int ExecuterId = rs.getInt(rs.getColumnIndex("ExecuterId"));
    			String Executer = rs.getString(rs.getColumnIndex("Executer"));
    			int EndExecuterId = rs.getInt(rs.getColumnIndex("EndExecuterId"));
    			String EndExecuter = rs.getString(rs.getColumnIndex("EndExecuter"));
    			int ResultStatus = rs.getInt(rs.getColumnIndex("ResultStatus"));
    			String ResultDes = rs.getString(rs.getColumnIndex("ResultDes"));
    			int WaningNum = rs.getInt(rs.getColumnIndex("WaningNum"));
    			int WaningNumType = rs.getInt(rs.getColumnIndex("WaningNumType"));
    			String Url = rs.getString(rs.getColumnIndex("Url"));
    			String PatientName = rs.getString(rs.getColumnIndex("PatientName"));

    			WorkPlanDs data = new WorkPlanDs(DrID,
    					TaskItemId,
    					PatientId,
    					SPRecordID,
    					ScheduleId,
    					TaskName,
    					StageId,
    					StartTime,
    					EndTime,
    					UpdateTime,
    					ExecuteStartTime,
    					ExecuteEndTime,
    					TaskCategoryId,
    					Description,
    					ExecuterType,
    					IsRequired,
    					Creator,
    					Invalid,
    					ExecuteStatus,
    					ExecuterId,
    					Executer,
    					EndExecuterId,
    					EndExecuter,
    					ResultStatus,
    					ResultDes,
    					WaningNum,
    					WaningNumType,
    					Url,
    					PatientName);
    			
    			// The list is created only on the first row, so an empty result is null, not an
    			// empty list.
    			if (dataList == null) {
    				dataList = new ArrayList<WorkPlanDs>();
				}

    			dataList.add(data);
    		}
    		rs.close();
    		netHospitalDB.close();
    	}
    	
    	return dataList;
    }
    
    /**
     * 获取日程表在数据库中的最大更新时间
     **/
    public long getMaxUpdateTime(){
    	// Stays 0 when the database is not open.
    	long UpdateTime = 0;
		// MAX over no matching rows still yields one row whose value is NULL, so moveToFirst
		// succeeds even for a doctor with no entries.
		String sql = "select MAX(UpdateTime) from " + "tb_workPlan" + " where " + "DrID" + "=" + mDoctorId;
		SQLiteHelper mNetHospitalDBHelper = NetHospitalDBHelper.getNetHospitalDBHelper(mContext);
    	SQLiteDatabase mNetHospitalDB = mNetHospitalDBHelper.getReadableDatabase();
    	
    	if (mNetHospitalDB.isOpen()) {
    		
    		Cursor rs = mNetHospitalDB.rawQuery(sql, null);

    		if (rs.moveToFirst()) {
    			UpdateTime = rs.getLong(0);
	   		}
    		rs.close();
    		mNetHospitalDB.close();
    	}
    	
    	return UpdateTime;
    }
    
    /**
     * 删除日程表
     **/
    public void deleteWorkPlans(){
    	SQLiteHelper mNetHospitalDBHelper = NetHospitalDBHelper.getNetHospitalDBHelper(mContext);
    	SQLiteDatabase db = mNetHospitalDBHelper.getWritableDatabase();
    	// No DrID condition: the rows of every doctor are removed.
    	String deleteSql = "delete from " + "tb_workPlan";
    	db.execSQL(deleteSql);
    	db.close();
    }
}
