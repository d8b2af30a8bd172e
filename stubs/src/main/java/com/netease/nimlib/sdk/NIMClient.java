// Stand-in for the NIM SDK entry point (com.netease.nimlib.sdk.NIMClient): hands out the in-memory
// message services of LocalImServer and keeps the status-bar notification settings.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.LocalImServer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;

public class NIMClient {
    private static StatusBarNotificationConfig statusBarConfig = new StatusBarNotificationConfig();

    public static <T> T getService(Class<T> service) {
        if (service == MsgService.class || service == MsgServiceObserve.class) {
            return service.cast(LocalImServer.get());
        }
        throw new IllegalArgumentException("no stand-in for " + service.getName());
    }

    /** The settings the SDK applies to its message notifications. */
    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        statusBarConfig = config;
    }

    public static StatusBarNotificationConfig getStatusBarNotificationConfig() {
        return statusBarConfig;
    }
}
