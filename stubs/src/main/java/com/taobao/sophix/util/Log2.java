// Stand-in for the Sophix SDK's logger: a message followed by key=value pairs, to android.util.Log.
package com.taobao.sophix.util;

import android.util.Log;

public class Log2 {
    public static void debug(String tag, String msg, Object... kv) {
        Log.d(tag, text(msg, kv));
    }

    public static void info(String tag, String msg, Object... kv) {
        Log.i(tag, text(msg, kv));
    }

    public static void warn(String tag, String msg, Object... kv) {
        Log.w(tag, text(msg, kv));
    }

    public static void error(String tag, String msg, Object... kv) {
        Log.e(tag, text(msg, kv));
    }

    private static String text(String msg, Object[] kv) {
        StringBuilder sb = new StringBuilder(msg);
        for (int i = 0; i < kv.length; i++) {
            Object v = kv[i] instanceof Throwable ? Log.getStackTraceString((Throwable) kv[i]) : kv[i];
            sb.append(i % 2 == 0 ? " " : "=").append(v);
        }
        return sb.toString();
    }
}
