/*
 * Holds one saved login as an unchangeable pair of username and password, as LoginAccountAdapter
 * lists them.
 */
package com.calvidor.mhub.netdoctor.lib.bean;

/**
 * 保存过的登录账号
 */
public class LoginAccount {
	private String username;
	private String password;

	public LoginAccount(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
