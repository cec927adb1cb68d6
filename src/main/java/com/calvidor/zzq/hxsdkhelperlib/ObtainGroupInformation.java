/*
 * Asks the server which groups a user belongs to, given a doctor id and an account prefix, and
 * hands the parsed list to the listener.
 */
package com.calvidor.zzq.hxsdkhelperlib;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.easemob.chatuidemo.httpmanager.HttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 获取用户（前缀+ID，如 doc_2050）所在的群组信息
 */
public class ObtainGroupInformation {
	private Context mContext;

	public ObtainGroupInformation(Context context) {
		mContext = context;
	}

	public void getGroupInformation(int docId, String prefix, String url,
			final GroupInformationListener listener) {
		RequestParams params = new RequestParams();
		params.put("docId", docId);
		params.put("prefix", prefix);
		new HttpRequest(mContext).getRequest(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A non-zero ErrorCode yields null, and so does a transport failure below, so the
				// listener cannot tell the two apart. A missing ErrorCode reads as 0.
				listener.getGroupInformation(response.optInt("ErrorCode") == 0 ? JSONArray.parseArray(
						response.optString("ReturnData"), GroupInformation.class) : null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				listener.getGroupInformation(null);
			}
		});
	}
}
