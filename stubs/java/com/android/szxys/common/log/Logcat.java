// Stand-in for the outside szxys request library (com.android.szxys.common): its logger.
package com.android.szxys.common.log;

import android.util.Log;

public class Logcat {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
