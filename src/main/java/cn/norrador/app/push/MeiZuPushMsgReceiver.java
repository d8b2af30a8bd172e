/*
 * Receives callbacks from the Meizu push SDK. Most of them only log the status or message object
 * under the tag "MZPushMsgReceiver", and onRegister and onUnRegister do nothing. After each
 * registration status, it asks the SDK to check the push switch state using the push id it now
 * holds. The SDK reports that state back through onPushStatus. The notification builder keeps the
 * SDK setup and gets the app logo as its status bar icon.
 */
package cn.norrador.app.push;

import android.content.Context;

import cn.norrador.app.R;
import cn.norrador.app.util.LogUtil;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class MeiZuPushMsgReceiver extends MzPushMessageReceiver {

    @Override
    public void onRegister(Context context, String pushId) {

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        // Receives the answer to the checkPush request made in onRegisterStatus.
        LogUtil.d("MZPushMsgReceiver", "onPushStatus: " + pushSwitchStatus.toString());
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // The switch check below runs after every registration status, whether registration
        // succeeded or not.
        LogUtil.d("MZPushMsgReceiver", "onRegisterStatus: " + registerStatus.toString());
        // 查询推送开关状态
        PushManager.checkPush(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY", PushManager.getPushId(context));
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        LogUtil.d("MZPushMsgReceiver", "onUnRegisterStatus: " + unRegisterStatus.toString());
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        LogUtil.d("MZPushMsgReceiver", "onSubTagsStatus: " + subTagsStatus.toString());
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        LogUtil.d("MZPushMsgReceiver", "onSubAliasStatus: " + subAliasStatus.toString());
    }

    @Override
    public void onMessage(Context context, String message) {
        // Pass-through messages are only logged; nothing is shown or routed.
        LogUtil.d("MZPushMsgReceiver", "onMessage: " + message);
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        // Clicks are only logged; unlike the opened JPush notification, no screen is opened.
        LogUtil.d("MZPushMsgReceiver", "onNotificationClicked: " + mzPushMessage.toString());
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        // The superclass setup runs first, and then only the status bar icon is replaced.
        super.onUpdateNotificationBuilder(pushNotificationBuilder);
        pushNotificationBuilder.setmStatusbarIcon(R.drawable.app_logo);
    }

    @Override
    public void onUnRegister(Context context, boolean unregistered) {

    }
}
