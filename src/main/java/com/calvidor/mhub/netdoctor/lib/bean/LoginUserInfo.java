/*
 * Holds one login user record: flags and ints for central status, site, status, ids and user type,
 * plus strings for tag, name, cultural, identity and password. It is a Serializable bean filled by
 * the constructor or by setters, and toString prints all fields except the password, which is
 * masked.
 */
package com.calvidor.mhub.netdoctor.lib.bean;

import java.io.Serializable;

public class LoginUserInfo implements Serializable{
	/**
	 * A fixed value keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private boolean IsCentral;
	private int SiteId;
	private int Status;
	private int OldId;
	private int UserType;
	private int Id;
	private String Tag;
	private String FullName;
	private String Cultural;
	private String Identity;
	private String Password;
	
	public LoginUserInfo(){
		
	}
	
	/**
	 * Arguments are stored as given, with no null checks.
	 */
	public LoginUserInfo(boolean isCentral, int siteId, int status, int oldId,
			int userType, int id, String tag, String fullName, String cultural,
			String identity, String password) {
		super();
		IsCentral = isCentral;
		SiteId = siteId;
		Status = status;
		OldId = oldId;
		UserType = userType;
		Id = id;
		Tag = tag;
		FullName = fullName;
		Cultural = cultural;
		Identity = identity;
		Password = password;
	}

	/**
	 * The getter name is the bean boolean prefix is followed by the field name IsCentral.
	 */
	public boolean isIsCentral() {
		return IsCentral;
	}

	public void setIsCentral(boolean isCentral) {
		IsCentral = isCentral;
	}

	public int getSiteId() {
		return SiteId;
	}

	public void setSiteId(int siteId) {
		SiteId = siteId;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getOldId() {
		return OldId;
	}

	public void setOldId(int oldId) {
		OldId = oldId;
	}

	public int getUserType() {
		return UserType;
	}

	public void setUserType(int userType) {
		UserType = userType;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getTag() {
		return Tag;
	}

	public void setTag(String tag) {
		Tag = tag;
	}

	public String getFullName() {
		return FullName;
	}

	public void setFullName(String fullName) {
		FullName = fullName;
	}

	public String getCultural() {
		return Cultural;
	}

	public void setCultural(String cultural) {
		Cultural = cultural;
	}

	public String getIdentity() {
		return Identity;
	}

	public void setIdentity(String identity) {
		Identity = identity;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	@Override
	public String toString() {
		// The password text never appears here: null prints as null, and any other value, even an
		// empty string, prints as six asterisks.
		return "LoginUserInfo [IsCentral=" + IsCentral + ", SiteId=" + SiteId
				+ ", Status=" + Status + ", OldId=" + OldId + ", UserType="
				+ UserType + ", Id=" + Id + ", Tag=" + Tag + ", FullName="
				+ FullName + ", Cultural=" + Cultural + ", Identity="
				+ Identity + ", Password=" + (Password == null ? null : "******") + "]";
	}

}
