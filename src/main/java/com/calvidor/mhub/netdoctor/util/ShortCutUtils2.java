/*
 * Reads a hidden system property through reflection to tell the system UI version.
 */
package com.calvidor.mhub.netdoctor.util;

/**
 * 桌面图标角标相关
 */
public class ShortCutUtils2 {
	/**
	 * 是否为MIUI V6及以上（系统属性 ro.miui.ui.version.name，如"V6"）
	 */
	public static boolean isXiaomiUI6() {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			String name = (String) c.getMethod("get", String.class, String.class)
					.invoke(null, "ro.miui.ui.version.name", "");
			// Example: "V8" parses to 8, giving true; empty, unprefixed or non-integer values such
			// as "V8.5" end as false.
			return name.startsWith("V") && Integer.parseInt(name.substring(1)) >= 6;
		} catch (Exception e) {
			return false;
		}
	}
}
