/*
 * Every typed getter and putter goes through prefs() to one private file, "norrador_prefs"; writes
 * use apply(), so they reach disk in the background while reads see them at once.
 */
package cn.norrador.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's SharedPreferences file.
 */
public class PrefsUtil {

    private static final String FILE = "norrador_prefs";

    /**
     * Package-private, so other utilities in this package can share the same file.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // Unlike the other getters there is no default parameter: a missing key gives "".
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
