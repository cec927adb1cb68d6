/*
 * Requests a doctor's service packs by user id and hands the parsed ReturnData list to the
 * listener. A non-zero ErrorCode or a transport failure goes to onFailure instead.
 */
package com.calvidor.zzq.hxsdkhelperlib;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.easemob.chatuidemo.domain.SrvPack;
import com.easemob.chatuidemo.httpmanager.HttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

/**
 * 获取医生的服务包列表
 */
public class GetSrvPack {
	private Context mContext;

	public GetSrvPack(Context context) {
		mContext = context;
	}

	public interface IGetSrvPack {
		void onSuccess(List<SrvPack> dataList);

		void onFailure(int statusCode, JSONObject errorResponse);
	}

	public void getSrvPack(long userId, String url, final IGetSrvPack listener) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		new HttpRequest(mContext).getRequest(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A missing ErrorCode reads as 0 and is treated as success.
				if (response.optInt("ErrorCode") == 0) {
					listener.onSuccess(JSONArray.parseArray(response.optString("ReturnData"), SrvPack.class));
				} else {
					// Here errorResponse is the whole server reply, carrying its non-zero
					// ErrorCode.
					listener.onFailure(statusCode, response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				listener.onFailure(statusCode, errorResponse);
			}
		});
	}
}
