/*
 * Holds one expert's record as a mutable, serializable bean of counters, ids, names, a picture
 * string, time strings and a set of integer flags. Values go in through the no-argument
 * constructor plus setters, or through the all-field constructor. The getters return them
 * unchanged, and nothing is parsed, range-checked or derived from other fields. toString prints
 * every field.
 */
package com.easemob.chatuidemo.bean;

import java.io.Serializable;

/**
 * 医生详情
 *
 */
public class ExpertInfoBean implements Serializable {

	/**
	 * With this id held fixed, a stream written before a field was added still deserializes, and
	 * the new field then reads as 0 or null.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Counters and flags are plain ints, so an unset value reads as 0 and nothing here limits them
	 * to any range.
	 */
	private int AttentNumber;
	private int ConsultNumber;
	/**
	 * Time values stay as strings exactly as given, and no format is imposed or checked.
	 */
	private String CreateTime;
	private int DrID;
	private int ExpertID;
	private String ExpertName;
	private String ExpertNicke;
	private int ExpertOrder;
	/**
	 * Stored as an opaque string, with no check of whether it is a path, a URL or empty.
	 */
	private String ExpertPicture;
	/**
	 * Invalid and the IsAllow and IsPublic fields are stored as ints, not booleans, and the bean
	 * gives no meaning to any particular value.
	 */
	private int Invalid;
	private int IsAllowAttent;
	private int IsAllowConsult;
	private int IsAllowNetDiagnose;
	private int IsAllowRecommend;
	private int IsAllowReserve;
	private int IsAllowReserveAppend;
	private int IsPublic;
	private int NetDiagnoseNumber;
	private int OrgID;
	private int Rvpackrecords;
	private String UpdateTime;
	private int WorkSaturation;
	/**
	 * Leaves every int at 0 and every string null.
	 */
	public ExpertInfoBean() {
		super();
	}
	/**
	 * Takes all twenty-two fields in declaration order and assigns each one directly. Most
	 * arguments are adjacent ints, so a call that swaps two of them still compiles, say
	 * isAllowConsult and isAllowNetDiagnose. The values are then stored under the wrong fields,
	 * while the setters name each field explicitly.
	 */
	public ExpertInfoBean(int attentNumber, int consultNumber,
			String createTime, int drID, int expertID, String expertName,
			String expertNicke, int expertOrder, String expertPicture,
			int invalid, int isAllowAttent, int isAllowConsult,
			int isAllowNetDiagnose, int isAllowRecommend, int isAllowReserve,
			int isAllowReserveAppend, int isPublic, int netDiagnoseNumber,
			int orgID, int rvpackrecords, String updateTime, int workSaturation) {
		super();
		AttentNumber = attentNumber;
		ConsultNumber = consultNumber;
		CreateTime = createTime;
		DrID = drID;
		ExpertID = expertID;
		ExpertName = expertName;
		ExpertNicke = expertNicke;
		ExpertOrder = expertOrder;
		ExpertPicture = expertPicture;
		Invalid = invalid;
		IsAllowAttent = isAllowAttent;
		IsAllowConsult = isAllowConsult;
		IsAllowNetDiagnose = isAllowNetDiagnose;
		IsAllowRecommend = isAllowRecommend;
		IsAllowReserve = isAllowReserve;
		IsAllowReserveAppend = isAllowReserveAppend;
		IsPublic = isPublic;
		NetDiagnoseNumber = netDiagnoseNumber;
		OrgID = orgID;
		Rvpackrecords = rvpackrecords;
		UpdateTime = updateTime;
		WorkSaturation = workSaturation;
	}
	public int getAttentNumber() {
		return AttentNumber;
	}
	public void setAttentNumber(int attentNumber) {
		AttentNumber = attentNumber;
	}
	public int getConsultNumber() {
		return ConsultNumber;
	}
	public void setConsultNumber(int consultNumber) {
		ConsultNumber = consultNumber;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public int getDrID() {
		return DrID;
	}
	public void setDrID(int drID) {
		DrID = drID;
	}
	public int getExpertID() {
		return ExpertID;
	}
	public void setExpertID(int expertID) {
		ExpertID = expertID;
	}
	public String getExpertName() {
		return ExpertName;
	}
	public void setExpertName(String expertName) {
		ExpertName = expertName;
	}
	public String getExpertNicke() {
		return ExpertNicke;
	}
	public void setExpertNicke(String expertNicke) {
		ExpertNicke = expertNicke;
	}
	public int getExpertOrder() {
		return ExpertOrder;
	}
	public void setExpertOrder(int expertOrder) {
		ExpertOrder = expertOrder;
	}
	public String getExpertPicture() {
		return ExpertPicture;
	}
	public void setExpertPicture(String expertPicture) {
		ExpertPicture = expertPicture;
	}
	public int getInvalid() {
		return Invalid;
	}
	public void setInvalid(int invalid) {
		Invalid = invalid;
	}
	public int getIsAllowAttent() {
		return IsAllowAttent;
	}
	public void setIsAllowAttent(int isAllowAttent) {
		IsAllowAttent = isAllowAttent;
	}
	public int getIsAllowConsult() {
		return IsAllowConsult;
	}
	public void setIsAllowConsult(int isAllowConsult) {
		IsAllowConsult = isAllowConsult;
	}
	public int getIsAllowNetDiagnose() {
		return IsAllowNetDiagnose;
	}
	public void setIsAllowNetDiagnose(int isAllowNetDiagnose) {
		IsAllowNetDiagnose = isAllowNetDiagnose;
	}
	public int getIsAllowRecommend() {
		return IsAllowRecommend;
	}
	public void setIsAllowRecommend(int isAllowRecommend) {
		IsAllowRecommend = isAllowRecommend;
	}
	public int getIsAllowReserve() {
		return IsAllowReserve;
	}
	public void setIsAllowReserve(int isAllowReserve) {
		IsAllowReserve = isAllowReserve;
	}
	public int getIsAllowReserveAppend() {
		return IsAllowReserveAppend;
	}
	public void setIsAllowReserveAppend(int isAllowReserveAppend) {
		IsAllowReserveAppend = isAllowReserveAppend;
	}
	public int getIsPublic() {
		return IsPublic;
	}
	public void setIsPublic(int isPublic) {
		IsPublic = isPublic;
	}
	public int getNetDiagnoseNumber() {
		return NetDiagnoseNumber;
	}
	public void setNetDiagnoseNumber(int netDiagnoseNumber) {
		NetDiagnoseNumber = netDiagnoseNumber;
	}
	public int getOrgID() {
		return OrgID;
	}
	public void setOrgID(int orgID) {
		OrgID = orgID;
	}
	public int getRvpackrecords() {
		return Rvpackrecords;
	}
	public void setRvpackrecords(int rvpackrecords) {
		Rvpackrecords = rvpackrecords;
	}
	public String getUpdateTime() {
		return UpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}
	public int getWorkSaturation() {
		return WorkSaturation;
	}
	public void setWorkSaturation(int workSaturation) {
		WorkSaturation = workSaturation;
	}
	@Override
	public String toString() {
		// Prints all twenty-two fields in declaration order, with the field names as labels, so
		// this text has to be edited whenever a field is added or renamed.
		return "ExpertInfoBean [AttentNumber=" + AttentNumber
				+ ", ConsultNumber=" + ConsultNumber + ", CreateTime="
				+ CreateTime + ", DrID=" + DrID + ", ExpertID=" + ExpertID
				+ ", ExpertName=" + ExpertName + ", ExpertNicke=" + ExpertNicke
				+ ", ExpertOrder=" + ExpertOrder + ", ExpertPicture="
				+ ExpertPicture + ", Invalid=" + Invalid + ", IsAllowAttent="
				+ IsAllowAttent + ", IsAllowConsult=" + IsAllowConsult
				+ ", IsAllowNetDiagnose=" + IsAllowNetDiagnose 
				+ ", IsAllowRecommend=" + IsAllowRecommend + ", IsAllowReserve="
				+ IsAllowReserve + ", IsAllowReserveAppend="
				+ IsAllowReserveAppend + ", IsPublic=" + IsPublic
				+ ", NetDiagnoseNumber=" + NetDiagnoseNumber + ", OrgID="
				+ OrgID + ", Rvpackrecords=" + Rvpackrecords + ", UpdateTime="
				+ UpdateTime + ", WorkSaturation=" + WorkSaturation + "]";
	}
}
