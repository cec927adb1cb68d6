/*
 * Typed wrapper over preference keys for the client type, the logged-in doctor id, the IM web API
 * address and the hospital site URL. Every read and write goes straight to SharedPreferencesUtils.
 */
package com.calvidor.zzq.hxsdkhelperlib;

import android.content.Context;

import com.easemob.applib.controller.Constant;
import com.easemob.chatuidemo.utils.SharedPreferencesUtils;

/**
 * 客户端配置（保存在SharedPreferences中）：终端类型 0 网络医院，1 网络医生，2 健康小屋；
 * 当前登录医生ID；环信WebApi地址；医院站点地址
 */
public class ClientConfig {
	private final Context mContext;

	private ClientConfig(Context context) {
		mContext = context;
	}

	/**
	 * 配置都在SharedPreferences中，实例本身不保存状态
	 */
	public static ClientConfig getInstance(Context context) {
		// Uses the application context, so a config object that outlives an Activity does not keep
		// it alive.
		return new ClientConfig(context.getApplicationContext());
	}

	public void setAppClientType(int type) {
		SharedPreferencesUtils.put(mContext, "AppClientType", type);
	}

	public int getAppClientType() {
		return (Integer) SharedPreferencesUtils.get(mContext, "AppClientType", 0);
	}

	/**
	 * 登录时保存的医生ID（DrID）
	 */
	public long getUserid() {
		// The stored value is read as an Integer and widened to long; it is 0 when no doctor id
		// has been saved.
		return (Integer) SharedPreferencesUtils.get(mContext, "get_doc_id", 0);
	}

	/**
	 * 接入服务器返回的IMAPI地址
	 */
	public String getWebpaiAddress() {
		return (String) SharedPreferencesUtils.get(mContext, Constant.KEY_IMAPI, "");
	}

	public void saveHospitalSiteUrl(String url) {
		SharedPreferencesUtils.put(mContext, "HospitalSiteUrl", url);
	}
}
