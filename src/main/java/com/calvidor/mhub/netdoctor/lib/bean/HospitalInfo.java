/*
 * Holds one hospital record: its id and names, several URL strings, a project code, a service tip
 * and the int values ConfigItem, OrgId and ShowOrder. It is a Serializable bean filled by the
 * fourteen-argument constructor or by setters. Each field has one getter and one setter, and
 * toString prints all fourteen fields.
 */
package com.calvidor.mhub.netdoctor.lib.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or retyping a field changes it, and forms serialized earlier then fail to deserialize.
 */
public class HospitalInfo implements Serializable{

	private int HospitalID;
	private String HospitalName;
	private String EHospitalName;
	private String MobileSiteUrl;
	private String HealthFunUrl;
	private String JyFunUrl;
	private String MessageTypeUrl;
	private String ProjectCode;
	private String DoctorUrl;
	private String ServiceTip;
	private int ConfigItem;
	private int OrgId;
	private int ShowOrder;
	private String DoctorAppUrl;
	
	public String getDoctorAppUrl() {
		return DoctorAppUrl;
	}

	public void setDoctorAppUrl(String doctorAppUrl) {
		DoctorAppUrl = doctorAppUrl;
	}

	/**
	 * Leaves every String field null and every int field 0 until setters are called.
	 */
	public HospitalInfo(){
	}
	
	
	public HospitalInfo(int hospitalID, String hospitalName,
			String eHospitalName, String mobileSiteUrl, String healthFunUrl,
			String jyFunUrl, String messageTypeUrl, String projectCode,
			String doctorUrl, String serviceTip, int configItem, int orgId,
			int showOrder,String DoctorAppUrl) {
		// Arguments are stored as given, in parameter order, with no null or range checks.
		super();
		HospitalID = hospitalID;
		HospitalName = hospitalName;
		EHospitalName = eHospitalName;
		MobileSiteUrl = mobileSiteUrl;
		HealthFunUrl = healthFunUrl;
		JyFunUrl = jyFunUrl;
		MessageTypeUrl = messageTypeUrl;
		ProjectCode = projectCode;
		DoctorUrl = doctorUrl;
		ServiceTip = serviceTip;
		ConfigItem = configItem;
		OrgId = orgId;
		ShowOrder = showOrder;
		// The parameter DoctorAppUrl shares the field name, so this. is required; without it the
		// field would stay null.
		this.DoctorAppUrl = DoctorAppUrl;
	}

	@Override
	public String toString() {
		// Prints all fourteen fields, with DoctorAppUrl last.
		return "HospitalInfo [HospitalID=" + HospitalID + ", HospitalName="
				+ HospitalName + ", EHospitalName=" + EHospitalName
				+ ", MobileSiteUrl=" + MobileSiteUrl + ", HealthFunUrl="
				+ HealthFunUrl + ", JyFunUrl=" + JyFunUrl + ", MessageTypeUrl="
				+ MessageTypeUrl + ", ProjectCode=" + ProjectCode
				+ ", DoctorUrl=" + DoctorUrl + ", ServiceTip=" + ServiceTip
				+ ", ConfigItem=" + ConfigItem + ", OrgId=" + OrgId
				+ ", ShowOrder=" + ShowOrder + ", DoctorAppUrl=" + DoctorAppUrl + "]";
	}


	public int getHospitalID() {
		return HospitalID;
	}

	public void setHospitalID(int hospitalID) {
		HospitalID = hospitalID;
	}

	public String getHospitalName() {
		return HospitalName;
	}

	public void setHospitalName(String hospitalName) {
		HospitalName = hospitalName;
	}

	public String getEHospitalName() {
		return EHospitalName;
	}

	public void setEHospitalName(String eHospitalName) {
		EHospitalName = eHospitalName;
	}

	public String getMobileSiteUrl() {
		return MobileSiteUrl;
	}

	public void setMobileSiteUrl(String mobileSiteUrl) {
		MobileSiteUrl = mobileSiteUrl;
	}

	public String getHealthFunUrl() {
		return HealthFunUrl;
	}

	public void setHealthFunUrl(String healthFunUrl) {
		HealthFunUrl = healthFunUrl;
	}

	public String getJyFunUrl() {
		return JyFunUrl;
	}

	public void setJyFunUrl(String jyFunUrl) {
		JyFunUrl = jyFunUrl;
	}

	public String getMessageTypeUrl() {
		return MessageTypeUrl;
	}

	public void setMessageTypeUrl(String messageTypeUrl) {
		MessageTypeUrl = messageTypeUrl;
	}

	public String getProjectCode() {
		return ProjectCode;
	}

	public void setProjectCode(String projectCode) {
		ProjectCode = projectCode;
	}

	public String getDoctorUrl() {
		return DoctorUrl;
	}

	public void setDoctorUrl(String doctorUrl) {
		DoctorUrl = doctorUrl;
	}

	public String getServiceTip() {
		return ServiceTip;
	}

	public void setServiceTip(String serviceTip) {
		ServiceTip = serviceTip;
	}

	public int getConfigItem() {
		return ConfigItem;
	}

	public void setConfigItem(int configItem) {
		ConfigItem = configItem;
	}

	public int getOrgId() {
		return OrgId;
	}

	public void setOrgId(int orgId) {
		OrgId = orgId;
	}

	public int getShowOrder() {
		return ShowOrder;
	}

	public void setShowOrder(int showOrder) {
		ShowOrder = showOrder;
	}
	

}
