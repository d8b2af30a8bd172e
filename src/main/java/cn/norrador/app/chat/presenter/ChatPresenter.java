/*
 * Posts chat requests to the friends backend with the current session id and turns each JSON reply
 * into an EventBus event or a local cache update. Every call goes through reply(), which parses
 * the body as JSON and only logs parse and number errors. A malformed reply or a network error
 * therefore produces no event. receiveInvite sends its event for any ret, while the other calls
 * act only when ret is 0.
 */
package cn.norrador.app.chat.presenter;

import android.content.Context;

import cn.norrador.app.MainApp;
import cn.norrador.app.dao.ChatParamInfoManager;
import cn.norrador.app.mvp.presenter.base.BasePresenter;
import cn.norrador.app.util.HttpCallback;
import cn.norrador.app.util.HttpClient;
import cn.norrador.app.util.PrefsUtil;

import com.netease.nim.uikit.event.Event;
import com.netease.nim.uikit.event.EventBusUtil;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat screen's backend calls. Replies go out as events: REQUEST_RECRIVE_INVITE (the reply's
 * ret as Integer, 0 = accepted), CHECK_NEED_PAYMENT_SUCCESS_RESULT (the reply's data with the
 * orderno asked about) and ORDER_PAY_STATUS (the reply's data); refreshCachedData stores the
 * user's conversation params.
 */
public class ChatPresenter implements BasePresenter {
    private static final String API = "https://d.app.example/friends/";
    private final Context context;

    public ChatPresenter(Context context) {
        this.context = context;
    }

    /**
     * The event carries whatever ret is, so listeners must check the Integer. A ret that is not
     * numeric throws NumberFormatException, which reply() catches.
     */
    public void receiveInvite(String needid, String skillid) {
        HttpClient.post().url(API + "need/receiveInvite.do?").addParams("sessionid", sessionId())
                .addParams("needid", needid).addParams("skillid", skillid).build()
                .execute(reply(result -> EventBusUtil.sendEvent(
                        new Event<>("REQUEST_RECRIVE_INVITE", Integer.parseInt(result.getString("ret"))))));
    }

    public void checkNeedPayment(String orderNo) {
        HttpClient.post().url(API + "order/checkNeedPayment.do?").addParams("sessionid", sessionId())
                .addParams("orderNo", orderNo).build()
                .execute(reply(result -> {
                    if (isOk(result)) {
                        // put changes the data object and returns it, so listeners get the reply
                        // data together with the order number that was asked about.
                        EventBusUtil.sendEvent(new Event<>("CHECK_NEED_PAYMENT_SUCCESS_RESULT",
                                result.getJSONObject("data").put("orderno", orderNo)));
                    }
                }));
    }

    public void loadOrderStatus(String needId, String skillId) {
        HttpClient.post().url(API + "order/getOrderStatus.do?").addParams("sessionid", sessionId())
                .addParams("needid", needId).addParams("skillid", skillId).build()
                .execute(reply(result -> {
                    if (isOk(result)) {
                        EventBusUtil.sendEvent(new Event<>("ORDER_PAY_STATUS", result.getJSONObject("data")));
                    }
                }));
    }

    /** Stores the user's conversation params (data: [{account, param}]) and the time they were fetched. */
    public void refreshCachedData(String userid) {
        HttpClient.post().url(API + "chat/getChatParam.do?").addParams("sessionid", sessionId())
                .addParams("userid", userid).build()
                .execute(reply(result -> {
                    if (isOk(result)) {
                        // A missing or non-array data, or an item without account or param, throws
                        // inside reply(). Items saved before that point stay, and the timestamp is
                        // not written.
                        JSONArray list = result.getJSONArray("data");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);
                            ChatParamInfoManager.getInstance().save(userid, item.getString("account"),
                                    item.getString("param"));
                        }
                        // The key is the user id followed by "cacheDate", for example
                        // "42cacheDate", so each user has their own fetch time.
                        PrefsUtil.putLong(context, userid + "cacheDate", System.currentTimeMillis());
                    }
                }));
    }

    private static String sessionId() {
        // The session is read on each request, so a login after construction is picked up.
        return MainApp.getInstance().getSessionId();
    }

    private static boolean isOk(JSONObject result) throws JSONException {
        // ret is read as a string and then parsed, so both 0 and "0" count as success.
        return Integer.parseInt(result.getString("ret")) == 0;
    }

    /**
     * Lets the lambdas throw JSONException, so error handling for parsing stays in reply().
     */
    private interface Reply {
        void onResult(JSONObject result) throws JSONException;
    }

    private static HttpCallback reply(Reply reply) {
        return new HttpCallback() {
            @Override
            public void onResponse(Object response, int id) {
                try {
                    // The response is cast to String and parsed as a JSON object; a JSON array or
                    // plain text throws JSONException, which is only logged.
                    reply.onResult(new JSONObject((String) response));
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }
        };
    }
}
