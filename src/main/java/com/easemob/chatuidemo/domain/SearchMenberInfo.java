/*
 * Fixed pair of a patient's ID and name, set once in the constructor and only read afterwards;
 * toString renders both fields.
 */
package com.easemob.chatuidemo.domain;

/**
 * 查询到的用户（患者）信息
 */
public class SearchMenberInfo {
	private int PatientID;
	private String PatientName;

	public SearchMenberInfo(int patientID, String patientName) {
		PatientID = patientID;
		PatientName = patientName;
	}

	public int getPatientID() {
		return PatientID;
	}

	public String getPatientName() {
		return PatientName;
	}

	@Override
	public String toString() {
		return "SearchMenberInfo [PatientID=" + PatientID + ", PatientName=" + PatientName + "]";
	}
}
