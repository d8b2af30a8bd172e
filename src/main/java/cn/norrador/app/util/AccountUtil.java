/*
 * Keeps the account strings in the private "norrador_account" preferences file of the application;
 * a value never saved reads as "", and clear() removes every key at once.
 */
package cn.norrador.app.util;

import android.content.SharedPreferences;

import cn.norrador.app.MainApp;

/**
 * The logged-in account (user id, session, IM accid and token), persisted across runs.
 */
public class AccountUtil {

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; going through the application instance makes this usable from
        // any caller.
        return MainApp.getInstance().getSharedPreferences("norrador_account", 0);
    }

    private static void save(String key, String value) {
        // apply() writes to disk in the background, and a read right after already sees the new
        // value.
        prefs().edit().putString(key, value).apply();
    }

    public static String getUserId() {
        return prefs().getString("userid", "");
    }

    public static void saveUserId(String userId) {
        save("userid", userId);
    }

    public static String getSessionId() {
        return prefs().getString("sessionid", "");
    }

    public static void saveSessionId(String sessionId) {
        save("sessionid", sessionId);
    }

    public static String getAccid() {
        return prefs().getString("accid", "");
    }

    public static void saveAccid(String accid) {
        save("accid", accid);
    }

    public static void saveToken(String token) {
        save("token", token);
    }

    public static void clear() {
        prefs().edit().clear().apply();
    }
}
