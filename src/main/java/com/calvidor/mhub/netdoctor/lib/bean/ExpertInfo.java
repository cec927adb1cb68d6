/*
 * Holds one expert record of ids, organisation, department, name and level, plus IsAllowAttent and
 * NetHospitalRegNo, as a Serializable bean filled by the ten-argument constructor or by setters.
 * It has no logic beyond field access and a toString that prints every field.
 */
package com.calvidor.mhub.netdoctor.lib.bean;

import java.io.Serializable;

/**
 * 网络专家
 */
public class ExpertInfo implements Serializable{
	
	/**
	 * A fixed value keeps older serialized instances readable after compatible field changes;
	 * changing it makes Java reject them.
	 */
	private static final long serialVersionUID = 9078712004076233485L;
	
	
	private int ExpertID;
	private int DrID;
	private int OrgID;
	private String OrgName;
	private String Department;
	private String ExpertName;
	private int LevelID;
	private String Level;
	
	public String getNetHospitalRegNo() {
		return NetHospitalRegNo;
	}

	public void setNetHospitalRegNo(String netHospitalRegNo) {
		NetHospitalRegNo = netHospitalRegNo;
	}

	public int getIsAllowAttent() {
		return IsAllowAttent;
	}

	public void setIsAllowAttent(int isAllowAttent) {
		IsAllowAttent = isAllowAttent;
	}

	/**
	 * Declared after its accessors; the position has no effect on behaviour.
	 */
	private int IsAllowAttent;
	private String NetHospitalRegNo;
	
	public ExpertInfo(){
		
	}
	
	public ExpertInfo(int expertID, int drID, int orgID, String orgName,
			String department, String expertName, int levelID, String level,int IsAllowAttent,String NetHospitalRegNo) {
		super();
		ExpertID = expertID;
		DrID = drID;
		OrgID = orgID;
		OrgName = orgName;
		Department = department;
		ExpertName = expertName;
		LevelID = levelID;
		Level = level;
		// These two parameters share the field names, so this. is required; without it each
		// parameter would be assigned to itself and the fields would stay 0 and null.
		this.IsAllowAttent = IsAllowAttent;
		this.NetHospitalRegNo = NetHospitalRegNo;
	}

	@Override
	public String toString() {
		// Prints every field, with NetHospitalRegNo before IsAllowAttent, which is not the
		// declaration order.
		return "ExpertInfo [ExpertID=" + ExpertID + ", DrID=" + DrID
				+ ", OrgID=" + OrgID + ", OrgName=" + OrgName
				+ ", Department=" + Department + ", ExpertName=" + ExpertName
				+ ", LevelID=" + LevelID + ", Level=" + Level
				+ ", NetHospitalRegNo=" + NetHospitalRegNo
				+ ", IsAllowAttent=" + IsAllowAttent + "]";
	}

	public int getExpertID() {
		return ExpertID;
	}

	public void setExpertID(int expertID) {
		ExpertID = expertID;
	}

	public int getDrID() {
		return DrID;
	}

	public void setDrID(int drID) {
		DrID = drID;
	}

	public int getOrgID() {
		return OrgID;
	}

	public void setOrgID(int orgID) {
		OrgID = orgID;
	}

	public String getOrgName() {
		return OrgName;
	}

	public void setOrgName(String orgName) {
		OrgName = orgName;
	}

	public String getDepartment() {
		return Department;
	}

	public void setDepartment(String department) {
		Department = department;
	}

	public String getExpertName() {
		return ExpertName;
	}

	public void setExpertName(String expertName) {
		ExpertName = expertName;
	}

	public int getLevelID() {
		return LevelID;
	}

	public void setLevelID(int levelID) {
		LevelID = levelID;
	}

	public String getLevel() {
		return Level;
	}

	public void setLevel(String level) {
		Level = level;
	}

}
