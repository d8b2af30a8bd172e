// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): whether pushes reach this push id.
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus extends BasicPushStatus {
    private final String pushId;
    private final boolean switchNotificationMessage;

    public PushSwitchStatus(String pushId, boolean switchNotificationMessage) {
        super("200");
        this.pushId = pushId;
        this.switchNotificationMessage = switchNotificationMessage;
    }

    @Override
    public String toString() {
        return "PushSwitchStatus{pushId=" + pushId + ", switchNotificationMessage=" + switchNotificationMessage + "}";
    }
}
