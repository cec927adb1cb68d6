/*
 * Posts a user's id, name, type and group id as form fields to a given URL with caller-supplied
 * headers. It then tells the listener whether the server accepted the request. Each call builds
 * its own asynchronous client.
 */
package com.calvidor.zzq.hxsdkhelperlib;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 将用户加入群组（POST UserId, UserName, UserType, GroupId）
 */
public class AddFriend {

	public AddFriend(Context context) {
	}

	public void add(String url, HashMap<String, String> headers, FriendData data,
			final AddFriendListener listener) {
		AsyncHttpClient client = new AsyncHttpClient();
		// Every map entry becomes a request header; the map must not be null.
		for (Map.Entry<String, String> header : headers.entrySet()) {
			client.addHeader(header.getKey(), header.getValue());
		}
		RequestParams params = new RequestParams();
		params.put("UserId", data.getUserId());
		params.put("UserName", data.getUserName());
		params.put("UserType", data.getUserType());
		params.put("GroupId", data.getGroupId());
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// optInt returns 0 when ErrorCode is absent, so a JSON reply without that field
				// counts as success.
				if (response.optInt("ErrorCode") == 0) {
					listener.addSucceed(true);
				} else {
					listener.addFail(true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				// Transport errors and error statuses end here. Both callbacks are passed true, so
				// only which method is called carries the outcome.
				listener.addFail(true);
			}
		});
	}
}
