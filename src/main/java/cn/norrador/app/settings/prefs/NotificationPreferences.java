/*
 * Reads and writes the ring and vibrate flags of NIM's StatusBarNotificationConfig through
 * PrefsUtil, with the application instance as context, so the choices survive restarts.
 */
package cn.norrador.app.settings.prefs;

import cn.norrador.app.MainApp;
import cn.norrador.app.util.PrefsUtil;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * The user's status-bar notification settings for chat messages (ring, vibrate), kept in the
 * app's preferences; unset values take NIM's defaults.
 */
public class NotificationPreferences {
    private static final String KEY_RING = "notification_ring";
    private static final String KEY_VIBRATE = "notification_vibrate";

    public static StatusBarNotificationConfig getStatusBarConfig() {
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        // The fresh config's own field is the fallback, so an unset key yields NIM's default
        // rather than false.
        config.ring = PrefsUtil.getBoolean(MainApp.getInstance(), KEY_RING, config.ring);
        config.vibrate = PrefsUtil.getBoolean(MainApp.getInstance(), KEY_VIBRATE, config.vibrate);
        return config;
    }

    public static void saveStatusBarConfig(StatusBarNotificationConfig config) {
        // Only ring and vibrate are stored; no other config field is persisted.
        PrefsUtil.putBoolean(MainApp.getInstance(), KEY_RING, config.ring);
        PrefsUtil.putBoolean(MainApp.getInstance(), KEY_VIBRATE, config.vibrate);
    }
}
