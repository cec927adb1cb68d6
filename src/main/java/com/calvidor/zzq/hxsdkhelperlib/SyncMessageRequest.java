/*
 * Uploads one chat message as a form POST to the configured server, then reports the JSON reply
 * through an overridable handler. The host comes from the caller or from ClientConfig, and the
 * constructor rejects a null context or a URL that is not http or https. sync copies the message
 * fields into request parameters, adds the header from TokenRequest and posts on an
 * AsyncHttpClient. The response arrives later in SyncMessageHandler, which sends every outcome to
 * handleSuccess or handleFailure.
 */
package com.calvidor.zzq.hxsdkhelperlib;

import android.content.Context;
import android.util.Log;
import android.webkit.URLUtil;

import com.easemob.chatuidemo.domain.ChatMessage;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncMessageRequest extends TokenRequest {
	private final static String TAG = "SyncMessageRequest";
	private final static String API_PATH = "/HX/ChatRecord/AddChatRecord";
	private final String mUrl;
	private Context mCtx;
	public SyncMessageRequest(Context ctx) {
		// The server address is read from ClientConfig with this same context, so it is done
		// before the two-argument constructor checks the context.
		this(ctx, ClientConfig.getInstance(ctx).getWebpaiAddress());
	}
	public SyncMessageRequest(Context ctx, String hostAddr) {
		mCtx=ctx;
		// The URL is built and logged before validation, so a bad URL or null context still shows
		// in the log before the exception.
		mUrl = hostAddr + API_PATH;
		Log.i(TAG, "SyncMessageRequest--->>> URL:" + mUrl);
		if (ctx == null) {
			throw new IllegalArgumentException("context can't be null");
		}
		// isNetworkUrl only accepts http or https schemes, so an empty or null host makes the URL
		// invalid and the constructor throws.
		if (!URLUtil.isNetworkUrl(mUrl)) {
			throw new IllegalArgumentException("URL is error:" + mUrl);
		}
	}
	public void sync(ChatMessage chatMessage) {
		sync(chatMessage, new SyncMessageHandler());
	}
	public void sync(ChatMessage chatMessage, SyncMessageHandler handler) {
		
		// A null message is silently ignored: nothing is posted and the handler is never called.
		if (chatMessage != null) {
			Log.i(TAG, "upload:" + chatMessage);
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("GroupId", chatMessage.getGroupId());
			params.put("MsgId", chatMessage.getMsgId());
			params.put("SendUser", chatMessage.getSendUser());
			params.put("SendToGroupId", chatMessage.getSendToGroupId());
			params.put("MsgType", chatMessage.getMsgType());
			params.put("MsgContent", chatMessage.getMsgContent());
			params.put("ExtMsgContent", chatMessage.getExtMsgContent());
			params.put("AudioLength", chatMessage.getAudioLength());
			params.put("FileName", chatMessage.getFileName());
			params.put("LatAndLog", chatMessage.getLatAndLog());
			params.put("SendTime", chatMessage.getSendTime());
			params.put("CreateTime", chatMessage.getCreateTime());
			params.put("MsgStatus", chatMessage.getMsgStatus());
			// The header is added before post, so the request carries whatever TokenRequest sets
			// from the stored context.
			addHeader(client,mCtx);
			client.post(mUrl, params, handler);
		}
	}
	/**
	 * Inner and non-static, so each handler is bound to a SyncMessageRequest; subclass it and
	 * override handleSuccess or handleFailure to act on results instead of only logging.
	 */
	public class SyncMessageHandler extends JsonHttpResponseHandler {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			handleFailure("网络请求失败");
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			if (response != null) {
				// optInt yields 0 when ErrorCode is missing or not a number, so a reply without it
				// counts as success; {"ErrorCode":3} instead goes to handleFailure with its JSON
				// text.
				int errorCode = response.optInt("ErrorCode");
				if (errorCode == 0) {
					handleSuccess();
				} else {
					handleFailure(response.toString());
				}
			} else {
				handleFailure("response is null");
			}
		}

		// A plain-text or JSON array reply is not the expected object: it reaches handleFailure.
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			handleFailure(response.toString());
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			handleFailure("网络请求失败");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			handleFailure("网络请求失败");
		}
		public void handleSuccess() {
			Log.i(TAG, "SyncMessageRequest--->>> Success");
		}
		public void handleFailure(String msg) {
			Log.e(TAG, "SyncMessageRequest--->>> Failure:" + msg);
		}
	}
}
