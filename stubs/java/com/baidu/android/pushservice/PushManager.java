// Stand-in for the push SDK's PushManager (com.baidu.android.pushservice, not rebuilt): startWork
// records the api key it was started with and hands the app's PushMessageReceiver a bind result
// whose channel id it makes from the app's package and the key. No push service is contacted.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    /** Api key of the last startWork call; null until then. */
    public static String apiKey;

    public static void startWork(Context context, int loginValue, String key) {
        apiKey = key;
        Log.i("PushManager", "startWork " + loginValue + " " + key);
        String channelId = String.valueOf(UUID.nameUUIDFromBytes((context.getPackageName() + key).getBytes())
                .getMostSignificantBits() >>> 1);
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra("method", "method_bind").putExtra("error_msg", 0).putExtra("channel_id", channelId));
    }
}
