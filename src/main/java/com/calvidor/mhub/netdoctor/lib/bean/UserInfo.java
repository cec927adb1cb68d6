/*
 * Carries the account, password and chosen hospital from login to the code that uses them. It has
 * only getters, so the values are fixed at construction.
 */
package com.calvidor.mhub.netdoctor.lib.bean;

/**
 * 登录用户：账号、密码和所选医院（是否记住密码由LoginActivity自己保存）
 */
public class UserInfo {
	private String Account;
	private String Password;
	private HospitalInfo mHospitalInfo;

	public UserInfo(String account, String password, boolean isSave, HospitalInfo hospitalInfo) {
		this.Account = account;
		this.Password = password;
		this.mHospitalInfo = hospitalInfo;
	}

	public String getAccount() {
		return Account;
	}

	public String getPassword() {
		return Password;
	}

	public HospitalInfo getmHospitalInfo() {
		return mHospitalInfo;
	}
}
