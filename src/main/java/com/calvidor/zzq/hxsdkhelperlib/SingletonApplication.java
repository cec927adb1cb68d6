/*
 * Process-wide holder that initialises the IM SDK for a chosen mode and keeps the current search
 * URL and user nickname in memory.
 */
package com.calvidor.zzq.hxsdkhelperlib;

import android.content.Context;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.zentalia.ChangeApiKeyUtils;

import de.greenrobot.event.EventBus;

/**
 * 环信初始化及当前用户信息
 */
public class SingletonApplication {
	private static SingletonApplication sInstance;
	private String searchUrl;
	/**
	 * Starts empty rather than null, so the nickname ChatActivity archives is a string until it is
	 * set.
	 */
	private String currentUserNick = "";

	/**
	 * Synchronized, so two threads cannot each create an instance on first use.
	 */
	public static synchronized SingletonApplication getInstance() {
		if (sInstance == null) {
			sInstance = new SingletonApplication();
		}
		return sInstance;
	}

	/**
	 * 按模式（1 试用，2 正式，3 测试）设置环信appkey并初始化环信; a new message refreshes the unread badge
	 * ("Rufsh_jkqUnreadNum" on EventBus).
	 */
	public void onInit(Context context, int mode) {
		// The app key is switched before the SDK is initialised.
		ChangeApiKeyUtils.changeHXKey(String.valueOf(mode), 0);
		EMChat.getInstance().init(context);
		// Each onInit call registers one more listener. The listener posts the badge string for
		// every SDK event it receives, not only for new messages.
		EMChatManager.getInstance().registerEventListener(new EMEventListener() {

			@Override
			public void onEvent(EMNotifierEvent event) {
				EventBus.getDefault().post("Rufsh_jkqUnreadNum");
			}
		});
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public String getCurrentUserNick() {
		return currentUserNick;
	}

	public void setCurrentUserNick(String currentUserNick) {
		this.currentUserNick = currentUserNick;
	}

	public void setCurrentUserPicType(String currentUserPicType) {
	}
}
