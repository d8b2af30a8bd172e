/*
 * Posts form requests for category attributes, need saving and skill-order chat, and parses each
 * JSON reply, where "ret" equal to "000" means success. The first nickname from a successful
 * attribute reply is kept in peerNickname and later handed to the chat session by openSkillChat.
 * If no attribute load has succeeded, the chat gets an empty nickname. saveNeed keeps a loading
 * dialog up while its request is pending. On success it opens the radar scan screen with the new
 * need id. On "104" it shows a top-up dialog with the amount from the reply.
 */
package cn.norrador.app.publish.yueta;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.norrador.app.chat.MessageActivity;
import cn.norrador.app.publish.PublishModel;
import cn.norrador.app.publish.dialog.LoadingDialog;
import cn.norrador.app.publish.dialog.TopupTipDialog;
import cn.norrador.app.publish.require.RequireContract;
import cn.norrador.app.radar.ScanRadarActivity;
import cn.norrador.app.session.SessionHelper;
import cn.norrador.app.util.ActivityUtil;
import cn.norrador.app.util.HttpCallback;
import cn.norrador.app.util.LogUtil;
import cn.norrador.app.util.ToastUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NeedPublishPresenter extends PublishModel {
    /**
     * Shared between the attribute callback, which writes it, and openSkillChat, which reads it;
     * stays "" until an attribute reply with ret "000" carries a user list.
     */
    private String peerNickname = "";

    public NeedPublishPresenter(Context context){
        super(context);
    }

    /**
     * 获取需求属性
     */
    public void loadCategoryAttrs(final String userids, final String categoryid,
                                    final RequireContract.AttrCallback callback){
        final HashMap<String,String> params = new HashMap<String,String>();
        params.put("categoryid",categoryid);
        params.put("userids",userids);
        attachLocation(params);
        postWithParams("https://d.norrador.cn/friends/need/getCategoryNeedAttr.do?", params, new HttpCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleAttrResponse((String) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Network errors go straight to onFailure, and onFinish is not called on this
                // path.
                callback.onFailure(e.toString());
            }

            public void handleAttrResponse(String response,int id) {
                try {
                    // onFinish runs before parsing, so it fires for every delivered response,
                    // malformed ones included. A ret other than "000" calls neither onAttrResult
                    // nor onFailure.
                    callback.onFinish();
                    JSONObject jObject = new JSONObject(response);
                    String ret = jObject.getString("ret");
                    if(ret.equals("000")) {
                        // getJSONObject throws JSONException when "data" is absent or not an
                        // object, which ends in onFailure below.
                        JSONObject data = jObject.getJSONObject("data");
                        if(data != null) {
                            // An empty or missing "userlist" throws JSONException here, so
                            // onAttrResult is skipped and onFailure is called instead.
                            peerNickname = data.getJSONArray("userlist").getJSONObject(0).getString("nickname");
                            callback.onAttrResult(data);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(e.toString());
                }

            }
        });
    }


    /**
     * 保存需求
     * @param trackSrcTag 发布来源标记
     */
    public void saveNeed(final HashMap<String,String> params, final String trackSrcTag){
        attachLocation(params);
        // The dialog is dismissed first on both the error and the response path, so a failed parse
        // still leaves no dialog on screen.
        final LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();
        postWithParams("https://d.norrador.cn/friends/need/saveNeed.do?", params, new HttpCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleSaveResponse((String)response,id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                loadingDialog.dismiss();
                ToastUtil.getInstance().show(e.toString());
            }

            public void handleSaveResponse(String response,int id){
                loadingDialog.dismiss();
                try {
                    JSONObject jObject = new JSONObject(response);
                    String msg;
                    String ret = jObject.getString("ret");
                    if(ret.equals("000")) {//发布成功
                        msg="发布成功";

                        JSONObject data = jObject.getJSONObject("data");
                        // The server's numeric id is turned into a string for the scan screen; for
                        // example, 42 becomes "42".
                        int needid = data.getInt("needid");
                        // 跳转到扫描页面
                        ScanRadarActivity.start((Activity) NeedPublishPresenter.this.getContext(), String.valueOf(needid));



                    }else if(ret.equals("104")){//余额不足
                        msg=jObject.getString("msg");
                        TopupTipDialog topupTipDialog = new TopupTipDialog(NeedPublishPresenter.this.getContext());
                        JSONObject data = jObject.getJSONObject("data");
                        // The amount is read as an int and shown as text; for example, 30 becomes
                        // "30". A missing amount throws JSONException and skips the dialog and the
                        // toast.
                        topupTipDialog.setAmount(String.valueOf(data.getInt("amount")));
                        topupTipDialog.show();

                    }else {
                        // Any other ret shows the server's own message.
                        msg=jObject.getString("msg");
                    }
                    // Every parsed ret ends in a toast, including the fixed success text. A
                    // JSONException anywhere above skips it.
                    ToastUtil.getInstance().show(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void openSkillChat(String needid, final String skillid){
        final HashMap<String,String> params = new HashMap<>();
        params.put("needid",needid);
        params.put("skillid",skillid);
        postWithParams("https://d.norrador.cn/friends/skill/getSkillOrderIM.do?", params, new HttpCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleSkillChatResponse((String) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtil.getInstance().showError("无法和该用户聊天");
            }

            public void handleSkillChatResponse(String response, int id) {
                LogUtil.d(response);
                try {
                    JSONObject jObject = new JSONObject(response);
                    String ret = jObject.getString("ret");
                    if(ret.equals("000")) {
                        JSONObject data = jObject.getJSONObject("data");
                        String accid = data.getString("accid");
                        String dataJson = data.toString();//将整个data传过去
                        // An empty accid opens no chat and shows nothing.
                        if(!TextUtils.isEmpty(accid)) {
                            //启动聊天页面
                            if(ActivityUtil.hasActivity(MessageActivity.class)) {
                                // An already open MessageActivity is finished before the new chat
                                // starts.
                                ActivityUtil.getActivity(MessageActivity.class).finish();
                            }
                            // peerNickname comes from the last successful attribute load, or is ""
                            // if there was none.
                            SessionHelper.startChat(NeedPublishPresenter.this.getContext(), accid, dataJson, peerNickname);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON and network errors reach this toast. A ret other than "000" shows nothing.
                    ToastUtil.getInstance().showError("无法和该用户聊天");
                }
            }
        });
    }

}
