// Stand-in for the outside szxys request library (com.android.szxys.common): sends one RPC
// packet to <url>/Services/rpcservice.ashx (headers BizCode, FuncCode, SubCmd, SendIndex, Token;
// body = data) on a background thread and hands the reply JSON after its 4-byte length to the
// Listener, or the reply's ErrorCode header (-1 on transport failure) to the ErrorListener.
// Both callbacks run on that background thread.
package com.android.szxys.common.request;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class StringRequest {
	private static StringRequest sInstance;

	protected StringRequest() {
	}

	public static synchronized StringRequest getStringRequestInstance() {
		if (sInstance == null) {
			sInstance = new StringRequest();
		}
		return sInstance;
	}

	public void send(final String url, final int bizCode, final int funcCode, final byte[] data,
			final ErrorListener errorListener, final Listener<String> listener) {
		new Thread() {
			@Override
			public void run() {
				long code = -1;
				String json = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(
							(url.endsWith("/") ? url : url + "/") + "Services/rpcservice.ashx").openConnection();
					conn.setConnectTimeout(60000);
					conn.setReadTimeout(60000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("BizCode", String.valueOf(bizCode));
					conn.setRequestProperty("FuncCode", String.valueOf(funcCode));
					conn.setRequestProperty("SubCmd", "0");
					conn.setRequestProperty("SendIndex", "-1");
					conn.setRequestProperty("Token", "0");
					OutputStream os = conn.getOutputStream();
					if (data != null) {
						os.write(data);
					}
					os.close();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						String error = conn.getHeaderField("ErrorCode");
						code = error == null ? 0 : Long.parseLong(error);
						if (code == 0) {
							InputStream is = conn.getInputStream();
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							byte[] buffer = new byte[4096];
							int len;
							while ((len = is.read(buffer)) != -1) {
								bos.write(buffer, 0, len);
							}
							is.close();
							byte[] body = bos.toByteArray();
							json = new String(body, 4, body.length - 4, StandardCharsets.UTF_8);
						}
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					code = -1;
				}
				if (json != null) {
					listener.onResponse(json);
				} else {
					errorListener.onErrorResponse(code);
				}
			}
		}.start();
	}
}
