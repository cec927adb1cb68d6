package com.easemob.applib.controller;

/**
 * Result of LoginHx.initLogin, delivered on the UI thread.
 */
public interface LoginListener {
	void loginSucceed(boolean state);

	void loginFail(String msg);
}
