/*
 * Handles JPush broadcasts by their action string. Custom messages, received notifications and
 * notification button clicks are only logged. An opened notification has its extras JSON routed to
 * a screen. routePushPayload reads "wname" and "param": names starting with "app_" pick a native
 * activity, and any other name becomes an H5 page opened in the web view, with the serialized
 * param passed as "stringparam". Activities are started with FLAG_ACTIVITY_NEW_TASK because a
 * receiver's context is not an Activity.
 */
package cn.norrador.app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.norrador.app.AppConfig;
import cn.norrador.app.notice.NoticeActivity;
import cn.norrador.app.superWebView.SuperWebViewActivity;
import cn.norrador.app.usercenter.UserCenterActivity;
import cn.norrador.app.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JiGuangPushMsgReceiver extends BroadcastReceiver {
    private static final String TAG = JiGuangPushMsgReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();

        switch (intent.getAction()) {
            case "cn.jpush.android.intent.MESSAGE_RECEIVED":
                //收到消息(自定义消息)
                String title = bundle.getString("cn.jpush.android.TITLE");
                String message = bundle.getString("cn.jpush.android.MESSAGE");//内容
                //自定义的参数
                String extras = bundle.getString("cn.jpush.android.EXTRA");
                String msgID = bundle.getString("cn.jpush.android.MSG_ID");

                LogUtil.d(TAG, "onReceive: 自定义消息  title:" + title + ", message:" + message
                        + ", extras:" + extras + ", msgID:" + msgID);
                break;
            case "cn.jpush.android.intent.NOTIFICATION_RECEIVED":
                //收到了一条通知
                String notificationTitle = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
                String notificationContent = bundle.getString("cn.jpush.android.ALERT");//内容
                //自定义的参数
                String notificationExtra = bundle.getString("cn.jpush.android.EXTRA");
                String richPushPath = bundle.getString("cn.jpush.android.HTML_PATH");
                String richPushRes = bundle.getString("cn.jpush.android.HTML_RES");
                if (richPushRes != null) {
                    String[] imageUrls = richPushRes.split(",");
                }
                LogUtil.d(TAG, "onReceive: 通知  title:" + notificationTitle + ", message:" + notificationContent
                        + ", extras:" + notificationExtra + ", 富文本:" + richPushPath);
                break;
            case "cn.jpush.android.intent.NOTIFICATION_OPENED":
                //用户点击打开了通知
                String openTitle = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
                String openMessage = bundle.getString("cn.jpush.android.ALERT");//内容
                //自定义的参数
                String openExtras = bundle.getString("cn.jpush.android.EXTRA");
                LogUtil.d(TAG, "onReceive: 打开操作  title:" + openTitle + ", message:" + openMessage
                        + ", extras:" + openExtras);
                // Missing or empty extras skip routing. Malformed JSON, or a payload without
                // "wname" or an object "param", throws JSONException and is caught below, so no
                // screen opens.
                if (openExtras != null && !openExtras.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(openExtras);
                        routePushPayload(context, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            case "cn.jpush.android.intent.NOTIFICATION_CLICK_ACTION":
                String jActionExtra = bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

                // Bundle.getInt returns 0 when the key is absent.
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                LogUtil.d(TAG, "[MyReceiver] 用户点击了通知栏按钮   nActionExtra: " + jActionExtra +
                        ", notificationId:" + notificationId);
                break;
            default:
                break;
        }
    }

    /**
     * 根据通知的附加数据，路由到不同页面
     */
    private void routePushPayload(Context context, JSONObject payload) throws JSONException {
        // Both keys are required; getString and getJSONObject throw JSONException if they are
        // missing, and onReceive catches it.
        String wname = payload.getString("wname");
        JSONObject param = payload.getJSONObject("param");

        HashMap<String, String> params = new HashMap<>();
        // The escaped slashes of the serialized param are unescaped. For example, {"u":"a\/b"} is
        // passed on as {"u":"a/b"}.
        params.put("stringparam", param.toString().replace("\\/", "/"));
        // An "app_" name other than the two listed cases opens nothing and does not fall back to a
        // web page.
        if (wname.startsWith("app_")) {
            Intent intent;
            switch (wname) {
                case "app_systempush": // 系统通知
                    // The system notice screen receives no data from the payload.
                    intent = new Intent(context, NoticeActivity.class);
                    startActivityInNewTask(context, intent);
                    break;
                case "app_userinfo": // 用户详情
                    intent = new Intent(context, UserCenterActivity.class);
                    // Only this case needs "fuserid" in param; if it is missing, the exception
                    // aborts routing before any activity starts.
                    intent.putExtra("userId", param.getString("fuserid"));
                    startActivityInNewTask(context, intent);
                    break;
            }
        } else {
            // For example, wname "detail" gives "widget/html/detail.html", which is appended to
            // AppConfig.H5_BASE_URL.
            String reqUrl = "widget/html/" + wname + ".html";
            openWebPage(context, reqUrl, params);
        }
    }

    private void startActivityInNewTask(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as this receiver's.
        context.startActivity(intent);
    }

    /**
     * 打开web页面
     */
    private void openWebPage(Context context, String reqUrl, HashMap<String, String> params) {
        Intent intent = new Intent(context, SuperWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The page path is appended directly to the base URL, so the base must end where
        // "widget/html/..." can follow.
        intent.putExtra("startUrl", AppConfig.H5_BASE_URL + reqUrl);

        // Each entry becomes a string extra under its own key; from routePushPayload the only
        // entry is "stringparam".
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        context.startActivity(intent);
    }
}
