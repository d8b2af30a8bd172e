// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk), a host service: the device's push id
// is the one the last register feedback carried; a push check answers with the switch status.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushManager {

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mz_push", Context.MODE_PRIVATE);
    }

    public static String getPushId(Context context) {
        return prefs(context).getString("pushId", null);
    }

    /** Answers through the app's receiver (onPushStatus) for the given push id. */
    public static void checkPush(Context context, String appId, String appKey, String pushId) {
        context.sendBroadcast(new Intent(MzPushMessageReceiver.MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra("method", "push_status")
                .putExtra("pushId", pushId)
                .putExtra("switch", pushId != null));
    }
}
