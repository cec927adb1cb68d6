/*
 * Persists the IM login flag and its message in preferences and reads them back, defaulting to
 * false and an empty string.
 */
package com.calvidor.zzq.hxsdkhelperlib;

import android.content.Context;

import com.easemob.applib.controller.Constant;
import com.easemob.chatuidemo.utils.SharedPreferencesUtils;

/**
 * 环信登录状态（保存在SharedPreferences中）
 */
public class HXLoginStateManager {
	private Context mContext;

	public HXLoginStateManager(Context context) {
		mContext = context;
	}

	/**
	 * Both values are written on every call, so an older message is never left beside a newer
	 * state.
	 */
	public void setLoginState(boolean state, String msg) {
		SharedPreferencesUtils.put(mContext, Constant.HX_LOGIN_STATE, state);
		SharedPreferencesUtils.put(mContext, Constant.LOGIN_MSG, msg);
	}

	public boolean isHXLoginState() {
		return (Boolean) SharedPreferencesUtils.get(mContext, Constant.HX_LOGIN_STATE, false);
	}

	public String getLoginMessage() {
		return (String) SharedPreferencesUtils.get(mContext, Constant.LOGIN_MSG, "");
	}
}
