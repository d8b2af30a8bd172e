// Stand-in for the NIM SDK's StatusBarNotificationConfig: the ring/vibrate settings of message
// notifications (the SDK's defaults: both on).
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
    public boolean ring = true;
    public boolean vibrate = true;
}
