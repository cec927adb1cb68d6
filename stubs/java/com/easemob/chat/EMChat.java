// Stand-in for the IM SDK's EMChat (com.easemob.chat, not rebuilt): keeps the app key in memory.
// There is no IM server behind it, so init() has nothing to connect.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static EMChat instance = new EMChat();
	private String appkey;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getAppkey() {
		return appkey;
	}
}
