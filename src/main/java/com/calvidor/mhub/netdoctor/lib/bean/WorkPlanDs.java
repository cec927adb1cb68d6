/*
 * Holds one work plan task item as a serializable value object whose 29 fields have the same names
 * as the columns of tb_workPlan created in NetHospitalDBCreator. Callers fill it either through
 * the all-fields constructor or through the no-argument constructor followed by setters. Each of
 * the five time fields is a long with two setters. One setter stores a numeric value directly. The
 * other converts a String through CalendarUtil.convertJsonDateToLong. Both paths end in the same
 * field. IsRequired is held as an int, with an extra boolean setter that maps to 1 or 0.
 */
package com.calvidor.mhub.netdoctor.lib.bean;

import com.calvidor.mhub.netdoctor.lib.util.CalendarUtil;

import java.io.Serializable;

public class WorkPlanDs implements Serializable{

	/**
	 * Fixed so that already serialized instances still deserialize. Java deserialization rejects a
	 * stream whose serialVersionUID differs from the class's, so change it only when the
	 * serialized form is meant to stop being readable.
	 */
	private static final long serialVersionUID = -5422245082683703953L;
	/**
	 * DrID is a long while every other ID here is an int. Its tb_workPlan column is INTEGER, which
	 * SQLite stores in up to 64 bits, so the full long range fits.
	 */
	private long DrID;// 用户ID
	private int TaskItemId;// 任务ID
	private int PatientId;// 患者ID
	private int SPRecordID;// 处方ID
	private int ScheduleId;// 计划ID
	private String TaskName;// 任务名称
	private int StageId;// 处方执行阶段
	private long StartTime;// 任务起始时间
	private long EndTime;// 任务结束时间
	private long UpdateTime;// 数据更新的时间戳
	private long ExecuteStartTime;// 任务实际开始的时间
	private long ExecuteEndTime;// 任务实际结束的时间
	private int TaskCategoryId;// 任务类别ID
	private String Description;// 内容描述
	private int ExecuterType;// 执行人类型 0：患者
	private int IsRequired;// 是否是必选的任务
	private String Creator;// 任务生成者姓名
	private int Invalid;// 任务作废标志,0：正常执行中， 1：任务终止 2. 任务已作废
	private int ExecuteStatus;// 任务执行状态 0：未执行 1：已完成 2：未按期完成
	private int ExecuterId;// 执行人ID
	private String Executer;// 执行人姓名
	private int EndExecuterId;// 任务实际完成的执行人ID
	private String EndExecuter;// 任务实际完成的执行者姓名
	private int ResultStatus;// 结果类别
	private String ResultDes;// 任务结果描述（预留）
	private int WaningNum;// 预警天数
	private int WaningNumType;// 预警天数类型
	private String Url;// Url
	private String PatientName;// 患者姓名

	/**
	 * Leaves every number at 0 and every String null. By the codes noted on the fields, a fresh
	 * object therefore reads as Invalid 0 (running normally) and ExecuteStatus 0 (not executed)
	 * until a setter says otherwise.
	 */
	public WorkPlanDs(){}
	/**
	 * Arguments are positional, in field declaration order. Many neighbouring parameters are all
	 * int, so swapping two of them, for example patientId and sPRecordID, still compiles and
	 * silently stores each value in the other field.
	 */
	public WorkPlanDs(long drID, int taskItemId, int patientId,
			int sPRecordID, int scheduleId, String taskName, int stageId,
			long startTime, long endTime, long updateTime,
			long executeStartTime, long executeEndTime, int taskCategoryId,
			String description, int executerType, int isRequired,
			String creator, int invalid, int executeStatus, int executerId,
			String executer, int endExecuterId, String endExecuter,
			int resultStatus, String resultDes, int waningNum,
			int waningNumType, String url, String patientName) {
		super();
		DrID = drID;
		TaskItemId = taskItemId;
		PatientId = patientId;
		SPRecordID = sPRecordID;
		ScheduleId = scheduleId;
		TaskName = taskName;
		StageId = stageId;
		StartTime = startTime;
		EndTime = endTime;
		UpdateTime = updateTime;
		ExecuteStartTime = executeStartTime;
		ExecuteEndTime = executeEndTime;
		TaskCategoryId = taskCategoryId;
		Description = description;
		ExecuterType = executerType;
		IsRequired = isRequired;
		Creator = creator;
		Invalid = invalid;
		ExecuteStatus = executeStatus;
		ExecuterId = executerId;
		Executer = executer;
		EndExecuterId = endExecuterId;
		EndExecuter = endExecuter;
		ResultStatus = resultStatus;
		ResultDes = resultDes;
		WaningNum = waningNum;
		WaningNumType = waningNumType;
		Url = url;
		PatientName = patientName;
	}
	public long getDrID() {
		return DrID;
	}
	public void setDrID(long drID) {
		DrID = drID;
	}
	public int getTaskItemId() {
		return TaskItemId;
	}
	public void setTaskItemId(int taskItemId) {
		TaskItemId = taskItemId;
	}
	public int getPatientId() {
		return PatientId;
	}
	public void setPatientId(int patientId) {
		PatientId = patientId;
	}
	public int getSPRecordID() {
		return SPRecordID;
	}
	public void setSPRecordID(int sPRecordID) {
		SPRecordID = sPRecordID;
	}
	public int getScheduleId() {
		return ScheduleId;
	}
	public void setScheduleId(int scheduleId) {
		ScheduleId = scheduleId;
	}
	public String getTaskName() {
		return TaskName;
	}
	public void setTaskName(String taskName) {
		TaskName = taskName;
	}
	public int getStageId() {
		return StageId;
	}
	public void setStageId(int stageId) {
		StageId = stageId;
	}
	public long getStartTime() {
		return StartTime;
	}
	public void setStartTime(long startTime) {
		StartTime = startTime;
	}
	/**
	 * The text is handed to CalendarUtil.convertJsonDateToLong, and its long result replaces
	 * StartTime, the same field the long overload writes. The String setters for EndTime,
	 * UpdateTime, ExecuteStartTime and ExecuteEndTime follow the same pattern.
	 */
	public void setStartTime(String startTime) {
		StartTime = CalendarUtil.convertJsonDateToLong(startTime);
	}
	public long getEndTime() {
		return EndTime;
	}
	public void setEndTime(long endTime) {
		EndTime = endTime;
	}
	public void setEndTime(String endTime) {
		EndTime = CalendarUtil.convertJsonDateToLong(endTime);
	}
	
	public long getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(long updateTime) {
		UpdateTime = updateTime;
	}
	public void setUpdateTime(String updateTime){
		UpdateTime = CalendarUtil.convertJsonDateToLong(updateTime);
	}
	public long getExecuteStartTime() {
		return ExecuteStartTime;
	}
	/**
	 * A null literal can only match this String overload, because the long overload takes a
	 * primitive. Such a null is therefore passed on to CalendarUtil.convertJsonDateToLong.
	 */
	public void setExecuteStartTime(String executeStartTime) {
		ExecuteStartTime = CalendarUtil.convertJsonDateToLong(executeStartTime);
	}

	public void setExecuteStartTime(long executeStartTime) {
		ExecuteStartTime = executeStartTime;
	}
	public long getExecuteEndTime() {
		return ExecuteEndTime;
	}
	public void setExecuteEndTime(String executeEndTime) {
		ExecuteEndTime = CalendarUtil.convertJsonDateToLong(executeEndTime);
	}
	public void setExecuteEndTime(long executeEndTime) {
		ExecuteEndTime = executeEndTime;
	}
	public int getTaskCategoryId() {
		return TaskCategoryId;
	}
	public void setTaskCategoryId(int taskCategoryId) {
		TaskCategoryId = taskCategoryId;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public int getExecuterType() {
		return ExecuterType;
	}
	public void setExecuterType(int executerType) {
		ExecuterType = executerType;
	}
	public int getIsRequired() {
		return IsRequired;
	}
	/**
	 * Maps true to 1 and false to 0. getIsRequired still returns the int, so a caller that set
	 * true reads back 1. The int overload below stores any int exactly as given.
	 */
	public void setIsRequired(boolean isRequired){
		if(isRequired)
			IsRequired = 1;
		else
			IsRequired = 0;
	}
	public void setIsRequired(int isRequired) {
		IsRequired = isRequired;
	}
	public String getCreator() {
		return Creator;
	}
	public void setCreator(String creator) {
		Creator = creator;
	}
	public int getInvalid() {
		return Invalid;
	}
	public void setInvalid(int invalid) {
		Invalid = invalid;
	}
	public int getExecuteStatus() {
		return ExecuteStatus;
	}
	public void setExecuteStatus(int executeStatus) {
		ExecuteStatus = executeStatus;
	}
	public int getExecuterId() {
		return ExecuterId;
	}
	public void setExecuterId(int executerId) {
		ExecuterId = executerId;
	}
	public String getExecuter() {
		return Executer;
	}
	public void setExecuter(String executer) {
		Executer = executer;
	}
	public int getEndExecuterId() {
		return EndExecuterId;
	}
	public void setEndExecuterId(int endExecuterId) {
		EndExecuterId = endExecuterId;
	}
	public String getEndExecuter() {
		return EndExecuter;
	}
	public void setEndExecuter(String endExecuter) {
		EndExecuter = endExecuter;
	}
	public int getResultStatus() {
		return ResultStatus;
	}
	public void setResultStatus(int resultStatus) {
		ResultStatus = resultStatus;
	}
	public String getResultDes() {
		return ResultDes;
	}
	public void setResultDes(String resultDes) {
		ResultDes = resultDes;
	}
	public int getWaningNum() {
		return WaningNum;
	}
	public void setWaningNum(int waningNum) {
		WaningNum = waningNum;
	}
	public int getWaningNumType() {
		return WaningNumType;
	}
	public void setWaningNumType(int waningNumType) {
		WaningNumType = waningNumType;
	}
	public String getUrl() {
		return Url;
	}
	public void setUrl(String url) {
		Url = url;
	}
	public String getPatientName() {
		return PatientName;
	}
	public void setPatientName(String patientName) {
		PatientName = patientName;
	}
	@Override
	public String toString() {
		// Concatenates all 29 fields in declaration order, for logging. Null Strings appear as the
		// text null, and the five time fields print as raw longs, not formatted dates.
		return "WorkPlanDs [DrID=" + DrID + ", TaskItemId=" + TaskItemId
				+ ", PatientId=" + PatientId + ", SPRecordID=" + SPRecordID
				+ ", ScheduleId=" + ScheduleId + ", TaskName=" + TaskName
				+ ", StageId=" + StageId + ", StartTime=" + StartTime
				+ ", EndTime=" + EndTime + ", UpdateTime=" + UpdateTime
				+ ", ExecuteStartTime=" + ExecuteStartTime
				+ ", ExecuteEndTime=" + ExecuteEndTime + ", TaskCategoryId="
				+ TaskCategoryId + ", Description=" + Description
				+ ", ExecuterType=" + ExecuterType + ", IsRequired="
				+ IsRequired + ", Creator=" + Creator + ", Invalid=" + Invalid
				+ ", ExecuteStatus=" + ExecuteStatus + ", ExecuterId="
				+ ExecuterId + ", Executer=" + Executer + ", EndExecuterId="
				+ EndExecuterId + ", EndExecuter=" + EndExecuter
				+ ", ResultStatus=" + ResultStatus + ", ResultDes=" + ResultDes
				+ ", WaningNum=" + WaningNum + ", WaningNumType="
				+ WaningNumType + ", Url=" + Url + ", PatientName="
				+ PatientName + "]";
	}

}
