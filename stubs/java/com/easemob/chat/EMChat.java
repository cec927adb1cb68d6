// Stand-in for the IM SDK's EMChat (com.easemob.chat, not rebuilt): keeps the app key in memory and
// reaches the IM service, here the replacement server at serverUrl.
package com.easemob.chat;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class EMChat {
	/** Where the IM service is: not the SDK's, a setting that the host points at this machine. */
	public static String serverUrl;
	private static EMChat instance = new EMChat();
	private String appkey;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getAppkey() {
		return appkey;
	}

	/**
	 * Calls the IM service: GET path, or POST the form when there is one. Returns the reply's
	 * ReturnData; a refusal (ErrorCode not 0) throws with the service's message.
	 */
	static Object call(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + path).openConnection();
		try {
			if (form != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = c.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			JSONObject reply;
			try (InputStream in = c.getInputStream()) {
				reply = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			if (reply.getIntValue("ErrorCode") != 0) {
				throw new IOException(reply.getString("Message"));
			}
			return reply.get("ReturnData");
		} finally {
			c.disconnect();
		}
	}
}
