package com.easemob.chatuidemo.utils;

/**
 * Same preferences file ("share_data") and methods as the netdoctor SharedPreferencesUtils,
 * which this class inherits: get(Context, String, Object), put(Context, String, Object).
 */
public class SharedPreferencesUtils extends com.calvidor.mhub.netdoctor.util.SharedPreferencesUtils {
}
