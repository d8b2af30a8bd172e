/*
 * Application entry point that stores itself in a static instance and, at startup, registers
 * activity lifecycle tracking, the IM kit's storage folders and a parser for custom attachments.
 * Session id and user id are held in memory, and AccountUtil's persisted values fill in while they
 * are empty. Login state lives in AppConfig.isLoggedIn. commitBuryingPoint posts a tracking event
 * with the current session and only logs what comes back.
 */
package cn.norrador.app;

import android.app.Application;
import android.text.TextUtils;

import cn.norrador.app.util.AccountUtil;
import cn.norrador.app.util.ActivityUtil;
import cn.norrador.app.util.HttpCallback;
import cn.norrador.app.util.HttpClient;
import cn.norrador.app.util.LogUtil;

import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.session.extension.CardAttachmentParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import okhttp3.Call;

public class MainApp extends Application {

    private static MainApp instance;

    // In-memory session; empty values fall back to what AccountUtil persisted at login.
    private String sessionId;
    private String userid;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance() returns this object from then on; before onCreate runs,
        // it returns null.
        instance = this;
        registerActivityLifecycleCallbacks(ActivityUtil.getLifecycleCallbacks());
        StorageUtil.init(this, null); // the IM kit's file folders (temp attachments, videos)
        // incoming custom messages become payment and invite cards
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CardAttachmentParser());
    }

    public static MainApp getInstance() {
        return instance;
    }

    public String getSessionId() {
        // TextUtils.isEmpty treats both null and "" as empty, so setSessionId("") also falls back
        // to the persisted value.
        return TextUtils.isEmpty(sessionId) ? AccountUtil.getSessionId() : sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserid() {
        return TextUtils.isEmpty(userid) ? AccountUtil.getUserId() : userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public boolean isUserLogin() {
        // Reads the shared static flag, so AppConfig.init and setUserLogin change the same state.
        return AppConfig.isLoggedIn;
    }

    public void setUserLogin(boolean login) {
        AppConfig.isLoggedIn = login;
    }

    /**
     * Reports a tracking event (埋点) to the backend; the reply is only logged.
     */
    public void commitBuryingPoint(String type, String eventId, String jsonText) {
        // A null session is sent as an empty value rather than left out.
        String session = getSessionId();
        HttpClient.post().url("https://api.service.example/base/buryingPoint/commit.do?")
                .addParams("sessionid", session == null ? "" : session)
                .addParams("type", type)
                .addParams("eventid", eventId)
                .addParams("json", jsonText)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        LogUtil.d("buryingPoint", eventId + ": " + response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.d("buryingPoint", eventId + " failed: " + e);
                    }
                });
    }
}
