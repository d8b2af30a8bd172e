package cn.norrador.app.main.model;

import android.content.Context;

import cn.norrador.app.MainApp;
import cn.norrador.app.dto.BaseUserInfoDto;
import cn.norrador.app.dto.FUserIDAlbumListPageDto;
import cn.norrador.app.dto.GetUserBalanceDto;
import cn.norrador.app.dto.GetUserOrderNumDto;
import cn.norrador.app.dto.GetUserSkillNumDto;
import cn.norrador.app.mvp.presenter.base.BasePresenter;
import cn.norrador.app.mvp.view.impl.base.BaseFragment;
import cn.norrador.app.util.HttpCallback;
import cn.norrador.app.util.HttpClient;
import cn.norrador.app.util.LogUtil;
import cn.norrador.app.util.RequestBuilder;

import com.google.gson.Gson;
import com.netease.nim.uikit.event.Event;
import com.netease.nim.uikit.event.EventBusUtil;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;

/**
 * 用户页的数据：每个请求的结果以事件发出，事件的接收者(to)为发起请求的页面类
 */
public class UserPresenter implements BasePresenter {

    private static final String TAG = "UserPresenter";
    private static final String USER_ROOT = "https://d.app.example/user/";

    /** context: the page's activity, as for the app's other presenters; the requests need none. */
    public UserPresenter(Context context) {
        LogUtil.d(TAG, "created for " + context.getClass().getSimpleName());
    }

    // 基本资料
    public void requestUserBaseInfo(BaseFragment view) {
        request(post("getBaseUserInfo.do?"), "GET_USER_BASE_INFO", BaseUserInfoDto.class, view);
    }

    // 余额
    public void requestUserBalance(BaseFragment view) {
        request(post("getUserBalance.do?"), "GET_USER_BALANCE", GetUserBalanceDto.class, view);
    }

    // 订单数
    public void requestUserOrderNum(BaseFragment view) {
        request(post("getUserOrderNum.do?"), "GET_USER_ORDER_NUM", GetUserOrderNumDto.class, view);
    }

    // 动态相册第一页
    public void requestAlbumList(BaseFragment view) {
        request(post("getFUserIDAlbumListPage.do?")
                        .addParams("fuserid", MainApp.getInstance().getUserid())
                        .addParams("pageNum", "1"),
                "GET_FUSERID_ALBUM_LIST_PAGE", FUserIDAlbumListPageDto.class, view);
    }

    // 技能数
    public void requestUserSkillNum(BaseFragment view) {
        request(post("getUserSkillNum.do?"), "GET_USER_SKILL_NUM", GetUserSkillNumDto.class, view);
    }

    private RequestBuilder post(String path) {
        return HttpClient.post().url(USER_ROOT + path)
                .addParams("sessionid", MainApp.getInstance().getSessionId());
    }

    /**
     * Sends the request; a reply with ret "000" posts its data as eventName to the view's class.
     * Other replies and failures are only logged.
     */
    private <T> void request(RequestBuilder builder, final String eventName, final Class<T> type,
                             final BaseFragment view) {
        builder.build().execute(new HttpCallback() {
            @Override
            public void onResponse(Object response, int id) {
                try {
                    JSONObject reply = new JSONObject((String) response);
                    if ("000".equals(reply.getString("ret"))) {
                        T data = new Gson().fromJson(reply.optString("data"), type);
                        EventBusUtil.sendEvent(new Event<>(eventName, view.getClass(), data));
                    } else {
                        LogUtil.d(TAG, eventName + " ret " + reply.getString("ret") + ": " + reply.optString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtil.d(TAG, eventName + " unreadable reply: " + e);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.d(TAG, eventName + " failed: " + e);
            }
        });
    }
}
