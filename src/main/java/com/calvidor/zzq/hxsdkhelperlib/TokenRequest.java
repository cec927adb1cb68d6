/*
 * Base for requests that attach a bearer token from TokenManager.
 */
package com.calvidor.zzq.hxsdkhelperlib;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 需要令牌的请求的基类
 */
public class TokenRequest {
	/**
	 * 添加请求头 Authorization: bearer 令牌
	 */
	protected void addHeader(AsyncHttpClient client, Context context) {
		// This call may block while a token is fetched; when no token is available, the header is
		// left off.
		String token = TokenManager.newInstance(context).getToken();
		if (token != null) {
			client.addHeader("Authorization", "bearer " + token);
		}
	}
}
