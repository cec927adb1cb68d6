/*
 * Sends GET and POST requests through a fresh AsyncHttpClient per call, each given the token
 * header that the inherited addHeader adds for the stored context. Responses go only to the
 * handler the caller passes.
 */
package com.easemob.chatuidemo.httpmanager;

import android.content.Context;

import com.calvidor.zzq.hxsdkhelperlib.TokenRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 带Token请求头的GET/POST请求
 */
public class HttpRequest extends TokenRequest {
	private Context mContext;

	public HttpRequest(Context context) {
		mContext = context;
	}

	public void getRequest(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		newClient().get(url, params, handler);
	}

	public void postRequest(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		newClient().post(url, params, handler);
	}

	/**
	 * A new client per request keeps one call's headers apart from another's. addHeader runs
	 * before get or post so that the header goes out with the request.
	 */
	private AsyncHttpClient newClient() {
		AsyncHttpClient client = new AsyncHttpClient();
		addHeader(client, mContext);
		return client;
	}
}
