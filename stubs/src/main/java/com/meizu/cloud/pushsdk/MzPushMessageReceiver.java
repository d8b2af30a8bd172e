// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk), a host service: the push service's
// broadcasts (register/unregister feedback, messages) are turned into the receiver's callbacks.
package com.meizu.cloud.pushsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    public static final String REGISTER = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    public static final String UNREGISTER = "com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        String pushId = intent.getStringExtra("pushId");
        if (REGISTER.equals(intent.getAction())) {
            PushManager.prefs(context).edit().putString("pushId", pushId).apply();
            onRegister(context, pushId);
            onRegisterStatus(context, new RegisterStatus(pushId));
        } else if (UNREGISTER.equals(intent.getAction())) {
            PushManager.prefs(context).edit().remove("pushId").apply();
            // Unregistration is always reported as succeeded in this stub, while the Meizu SDK
            // passes on the result the push service returns.
            onUnRegister(context, true);
            onUnRegisterStatus(context, new UnRegisterStatus(true));
        } else if (MESSAGE.equals(intent.getAction())) {
            String method = String.valueOf(intent.getStringExtra("method"));
            MzPushMessage message = new MzPushMessage(intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getStringExtra("selfDefineContentString"));
            switch (method) {
                case "push_status":
                    onPushStatus(context, new PushSwitchStatus(pushId, intent.getBooleanExtra("switch", true)));
                    break;
                case "notification":
                    PushNotificationBuilder builder = new PushNotificationBuilder();
                    onUpdateNotificationBuilder(builder);
                    Notification notification = new Notification.Builder(context)
                            .setSmallIcon(builder.getmStatusbarIcon())
                            .setContentTitle(message.getTitle())
                            .setContentText(message.getContent())
                            .build();
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                            .notify(message.hashCode(), notification);
                    break;
                case "notification_clicked":
                    onNotificationClicked(context, message);
                    break;
                default:
                    onMessage(context, intent.getStringExtra("message"));
            }
        }
    }

    public abstract void onRegister(Context context, String pushId);

    public abstract void onUnRegister(Context context, boolean unregistered);

    public abstract void onMessage(Context context, String message);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

    public abstract void onNotificationClicked(Context context, MzPushMessage mzPushMessage);

    /** SDK defaults for notifications shown from push messages; apps may change them after. */
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        pushNotificationBuilder.setmStatusbarIcon(android.R.drawable.stat_notify_chat);
    }
}
