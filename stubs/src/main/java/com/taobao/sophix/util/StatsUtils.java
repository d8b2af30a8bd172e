// Stand-in for the Sophix SDK's statistics store: values in the "sophix_stats" SharedPreferences.
package com.taobao.sophix.util;

import android.content.Context;

public class StatsUtils {
    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences("sophix_stats", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
