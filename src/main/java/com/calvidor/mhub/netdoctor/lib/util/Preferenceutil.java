/*
 * Stores and reads a nickname in the shared preferences file "UserInfo" through one lazily created
 * instance; only the Context passed on the first getInstance call is kept.
 */
package com.calvidor.mhub.netdoctor.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class Preferenceutil {
	private static final String FILE_NAME = "UserInfo";
	private static final String KEY_NICK = "NickName";
	private static Preferenceutil instance = null;
	private SharedPreferences mPreferences;

	@SuppressLint("InlinedApi")
	private Preferenceutil(Context context) {
		mPreferences = context.getSharedPreferences(FILE_NAME,
				Context.MODE_MULTI_PROCESS);
	}

	public static Preferenceutil getInstance(Context context) {
		if (instance == null) {
			instance = new Preferenceutil(context);
		}
		return instance;
	}

	public void setNickName(String name) {
		// commit writes synchronously before returning; getNickName returns an empty string until
		// a name is stored.
		mPreferences.edit().putString(KEY_NICK, name).commit();
	}

	public String getNickName() {
		return mPreferences.getString(KEY_NICK, "");
	}
}
