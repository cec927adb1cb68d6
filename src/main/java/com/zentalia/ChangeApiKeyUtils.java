/*
 * Maps a mode string, "1", "2" or "3" from the Constant mode numbers, to an app key set on EMChat
 * and to a push key returned to the caller. A string that matches no mode leaves the chat key
 * unchanged and yields a null push key. A null mode string throws on equals.
 */
package com.zentalia;

import android.util.Log;

import com.easemob.applib.controller.Constant;
import com.easemob.chat.EMChat;

/**
 * 按模式切换环信与百度推送的 key
 */
public class ChangeApiKeyUtils {
	private static final String TAG = "ChangeHXApiKeyUtils";

	public static void changeHXKey(String modeString,int hospitalId) {
		if (modeString.equals(String.valueOf(Constant.MODE_official))) {
			EMChat.getInstance().setAppkey("YOUR_EASEMOB_APPKEY_OFFICIAL");
			Log.i(TAG, "环信KEY正式模式");
		} else if (modeString.equals(String.valueOf(Constant.MODE_TEST))) {
			EMChat.getInstance().setAppkey("YOUR_EASEMOB_APPKEY_TEST");
			Log.i(TAG, "环信KEY开发测试模式");
		} else if (modeString.equals(String.valueOf(Constant.MODE_TRY))) {
			EMChat.getInstance().setAppkey("YOUR_EASEMOB_APPKEY_TRYOUT");
			Log.i(TAG, "环信KEY验证模式");
		}
	}

	public static String changeBaiduPushKey(String modeString) {
		String key = null;
		if(modeString.equals(String.valueOf(Constant.MODE_official))){
			Log.i(TAG, "百度推送正式模式");
			key = "YOUR_BAIDU_PUSH_API_KEY_OFFICIAL";		
		}else if(modeString.equals(String.valueOf(Constant.MODE_TEST))){
			Log.i(TAG, "百度推送开发测试模式");
			key = "YOUR_BAIDU_PUSH_API_KEY_TEST";
		}else if(modeString.equals(String.valueOf(Constant.MODE_TRY))){
			Log.i(TAG, "百度推送验证模式");
			// Try-out mode shares the test push key.
			key = "YOUR_BAIDU_PUSH_API_KEY_TEST";
		}
		return key;
	}
}
