package cn.norrador.app.util;

import android.util.Log;

/**
 * Debug logger; log, d and debug are the same call under the names callers use.
 */
public class LogUtil {

    private static final String TAG = "norrador";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }
}
