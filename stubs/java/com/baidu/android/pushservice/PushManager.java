// Stand-in for the push SDK's PushManager (com.baidu.android.pushservice, not rebuilt): startWork
// only records the api key it was started with. No push service is contacted.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
    /** Api key of the last startWork call; null until then. */
    public static String apiKey;

    public static void startWork(Context context, int loginValue, String key) {
        apiKey = key;
        Log.i("PushManager", "startWork " + loginValue + " " + key);
    }
}
