/*
 * Static helpers: one reports whether the device has a connected active network, and the other
 * maps the configured client type to a URL scheme constant.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvidor.zzq.hxsdkhelperlib.ClientConfig;
import com.easemob.applib.controller.Constant;

public class CommonUtils {
	/**
	 * 检测网络是否可用
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network returns null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 当前客户端的scheme：0 网络医院，1 网络医生，2 健康小屋
	 */
	public static String getCurrentScheme(Context context) {
		// Types 0 and 2 pick their own schemes; 1 or any other value, such as 5, falls through to
		// the doctor scheme.
		int clientType = ClientConfig.getInstance(context).getAppClientType();
		if (clientType == 0) {
			return Constant.SCHEME_NETHOSPITAL;
		} else if (clientType == 2) {
			return Constant.SCHEME_NETHEALTHHUT;
		}
		return Constant.SCHEME_NETDOCTOR;
	}
}
