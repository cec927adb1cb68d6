/*
 * Caches an access token and its expiry time in the share_data preferences. When the token is
 * missing or expired, it fetches a new one with an HTTP GET from a stored URL. That URL must be
 * saved with saveTokenUrl before getToken can fetch anything. stop clears the token, so the next
 * getToken fetches again.
 */
package com.calvidor.zzq.hxsdkhelperlib;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * 访问令牌：从保存的Token地址（OAuthAPI/Issuer）用GET获取
 * {"access_token":..,"expires_in":秒}，缓存到过期为止
 */
public class TokenManager {
	private static final String KEY_URL = "TokenUrl";
	private static final String KEY_TOKEN = "Token";
	private static final String KEY_EXPIRES = "TokenExpires";
	private final SharedPreferences mPrefs;

	private TokenManager(Context context) {
		mPrefs = prefs(context);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
	}

	public static TokenManager newInstance(Context context) {
		return new TokenManager(context);
	}

	public static void saveTokenUrl(Context context, String url) {
		prefs(context).edit().putString(KEY_URL, url).commit();
	}

	/**
	 * 返回缓存的令牌，没有或已过期时重新获取（等待获取结束）；获取不到时为null
	 */
	public String getToken() {
		// The fetch runs on a separate thread, but join makes the caller wait for it. A failed
		// fetch leaves any expired token in place, and that stale or null value is what gets
		// returned.
		if (mPrefs.getString(KEY_TOKEN, null) == null
				|| System.currentTimeMillis() >= mPrefs.getLong(KEY_EXPIRES, 0)) {
			// 网络请求不能在UI线程中执行
			Thread fetch = new Thread() {
				@Override
				public void run() {
					fetchToken();
				}
			};
			fetch.start();
			try {
				fetch.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return mPrefs.getString(KEY_TOKEN, null);
	}

	private void fetchToken() {
		String url = mPrefs.getString(KEY_URL, null);
		if (url == null) {
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// The \A delimiter makes Scanner return the whole response body as one token.
			JSONObject json = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
			conn.disconnect();
			// expires_in is in seconds, so 3600 gives now + 3,600,000 ms. A missing expires_in
			// gives 0, and the token counts as expired on the next call. A missing access_token
			// throws, and nothing is stored.
			mPrefs.edit().putString(KEY_TOKEN, json.getString("access_token"))
					.putLong(KEY_EXPIRES, System.currentTimeMillis() + json.optLong("expires_in") * 1000).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出登录时清除令牌
	 */
	public void stop() {
		mPrefs.edit().remove(KEY_TOKEN).remove(KEY_EXPIRES).commit();
	}
}
