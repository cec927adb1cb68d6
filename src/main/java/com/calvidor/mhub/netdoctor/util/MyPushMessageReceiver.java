package com.calvidor.mhub.netdoctor.util;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;

/**
 * Receives the push service's bind result (the answer to PushManager.startWork) and keeps its channel
 * id in "channelId", which the login sends as BaiduChannelId.
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		if (errorCode == 0) {
			SharedPreferencesUtils.put(context, "channelId", channelId);
		}
	}
}
