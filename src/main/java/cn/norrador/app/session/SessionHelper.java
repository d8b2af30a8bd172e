package cn.norrador.app.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.norrador.app.MainApp;
import cn.norrador.app.chat.MessageActivity;
import cn.norrador.app.dao.ChatParamInfoManager;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * Opens conversations.
 */
public class SessionHelper {

    /**
     * Opens the P2P chat with accid under nickname; dataJson (the order params, if any) becomes the
     * conversation's ChatParamInfo for the logged-in user.
     */
    public static void startChat(Context context, String accid, String dataJson, String nickname) {
        if (!TextUtils.isEmpty(dataJson)) {
            ChatParamInfoManager.getInstance().save(MainApp.getInstance().getUserid(), accid, dataJson);
        }
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("account", accid);
        intent.putExtra("type", SessionTypeEnum.P2P);
        intent.putExtra("nickname", nickname);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
