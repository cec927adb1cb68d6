/*
 * Lazily created single SearchRequest shared by the process; the synchronized getter keeps two
 * threads from each building one.
 */
package com.easemob.chatuidemo.utils;

import com.android.szxys.common.request.StringRequest;

/**
 * 查询用户的请求，单例；与StringRequest发送方式相同
 */
public class SearchRequest extends StringRequest {
	private static SearchRequest sInstance;

	public static synchronized SearchRequest getStringRequestInstance() {
		if (sInstance == null) {
			sInstance = new SearchRequest();
		}
		return sInstance;
	}
}
