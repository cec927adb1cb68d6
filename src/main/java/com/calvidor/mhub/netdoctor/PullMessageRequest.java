/*
 * Fetches a doctor's push messages from a web API with an asynchronous GET and hands the parsed
 * list to a listener the caller supplies. get stores the listener, adds headers through the
 * inherited addHeader, sends the doctor id and a formatted update time as query parameters, and
 * attaches a FeedbackHandler. The handler is an inner class that reads mListener when each reply
 * arrives. A second get on the same object before the first reply comes back therefore sends both
 * replies to the newer listener.
 */
package com.calvidor.mhub.netdoctor;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.android.szxys.common.utils.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calvidor.mhub.netdoctor.lib.bean.PushMessageDs;
import com.calvidor.zzq.hxsdkhelperlib.TokenRequest;

import cz.msebera.android.httpclient.Header;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PullMessageRequest extends TokenRequest {
	private static final String TAG = PullMessageRequest.class.getSimpleName();
	
	/**
	 * Query parameter names the server reads; renaming them changes the request.
	 */
	private static final String PARAM_NAME_DOCTOR_ID = "DrID";
	private static final String PARAM_NAME_UPDATETIME = "Date";
	
	/**
	 * Appended straight to the webApi base, so the base should not end with a slash.
	 */
	private static final String URL = "/DoctorPushMessage/GetDoctorMessage";// 消息接口地址
	
	private Context mCtx;
	private IPullMessage mListener;
	
	public PullMessageRequest(Context ctx) {
		mCtx = ctx;
	}
	
	/**
	 * updateTime is in milliseconds since the epoch, the unit java.util.Date takes; the call
	 * returns at once and the listener fires later.
	 */
	public void get(String webApi, long doctorId, long updateTime, IPullMessage listener) {
		mListener = listener;
		AsyncHttpClient client = new AsyncHttpClient();
		addHeader(client, mCtx);
		RequestParams params = new RequestParams();
		params.put(PARAM_NAME_DOCTOR_ID, doctorId);// 医生ID
		params.put(PARAM_NAME_UPDATETIME, Util.formatDate(new Date(updateTime)));// 更新时间
		client.get(webApi + URL, params, new FeedbackHandler());
	}

	public interface IPullMessage {
		void onSuccess(List<PushMessageDs> list);
		void onFailure(int statusCode, JSONObject errorResponse);
	}
	
	public class FeedbackHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
			super.onSuccess(statusCode, headers, json);
			Log.d(TAG, "response:" + ((json == null) ? "null" : json.toString()));
			// A missing ErrorCode also counts as success, since optInt gives 0 for an absent key;
			// a non-zero code goes to onFailure with the whole body.
			if (json != null && json.optInt("ErrorCode") == 0) {
				List<PushMessageDs> list = JSONArray.parseArray(
						json.optString("ReturnData"), PushMessageDs.class);
				if (mListener != null) {
					mListener.onSuccess(list);
				}
			} else {
				if (mListener != null) {
					mListener.onFailure(statusCode, json);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			// errorResponse may be null here, and the listener gets it as is.
			super.onFailure(statusCode, headers, throwable, errorResponse);
			if (mListener != null) {
				mListener.onFailure(statusCode, errorResponse);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// A reply that is not JSON (an error page) reaches the listener with no JSON.
			if (mListener != null) {
				mListener.onFailure(statusCode, null);
			}
		}
	}

}
