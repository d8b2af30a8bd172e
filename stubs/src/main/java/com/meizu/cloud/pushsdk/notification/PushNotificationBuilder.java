// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk): settings of the notifications the
// SDK shows for push messages.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    private int mStatusbarIcon;

    public int getmStatusbarIcon() {
        return mStatusbarIcon;
    }

    public void setmStatusbarIcon(int statusbarIcon) {
        this.mStatusbarIcon = statusbarIcon;
    }
}
