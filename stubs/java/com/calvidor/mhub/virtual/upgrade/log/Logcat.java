// Stand-in for the upgrade library's Logcat (com.calvidor.mhub.virtual.upgrade.log, not rebuilt):
// writes to android.util.Log.
package com.calvidor.mhub.virtual.upgrade.log;

import android.util.Log;

public class Logcat {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
