/*
 * Static pass-through that stores the token endpoint URL through TokenManager.saveTokenUrl; it
 * keeps no state of its own.
 */
package com.easemob.chatuidemo.httpmanager;

import android.content.Context;

import com.calvidor.zzq.hxsdkhelperlib.TokenManager;

/**
 * Token地址保存；Token本身由TokenManager获取和缓存
 */
public class TokenManagerNew {
	public static void saveTokenUrl(Context context, String url) {
		TokenManager.saveTokenUrl(context, url);
	}
}
