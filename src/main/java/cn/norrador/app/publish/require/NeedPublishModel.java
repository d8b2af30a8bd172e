/*
 * The network side of need publishing. requestNeedAttr posts a category id and hands the attribute
 * data from a "000" reply to a callback. saveNeed posts the filled form while a loading dialog is
 * shown for the length of the request. It then toasts the result and opens the radar screen or a
 * top-up dialog, depending on the reply code. Both reply handlers read a JSON object that carries
 * a "ret" code.
 */
package cn.norrador.app.publish.require;

import android.app.Activity;
import android.content.Context;

import cn.norrador.app.publish.PublishModel;
import cn.norrador.app.publish.dialog.LoadingDialog;
import cn.norrador.app.publish.dialog.TopupTipDialog;
import cn.norrador.app.radar.ScanRadarActivity;
import cn.norrador.app.util.HttpCallback;
import cn.norrador.app.util.LogUtil;
import cn.norrador.app.util.ToastUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NeedPublishModel extends PublishModel {

    public NeedPublishModel(Context context) {
        super(context);
    }

    /**
     * Errors and JSON failures reach the callback through onLoadFailed() with the exception text.
     */
    public void requestNeedAttr(String category, NeedPublishPresenter.NeedAttrCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("categoryid", category);
        String url = "https://api.publish.example/friends/need/getCategoryNeedAttr.do?";
        postWithParams(url, params, new HttpCallback() {
            @Override
            public void onResponse(Object response, int id) {
                parseAttrResponse((String) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onLoadFailed(e.toString());
            }

            public void parseAttrResponse(String response, int id) {
                try {
                    // onLoadFinished runs before parsing, so the callback gets it even when the
                    // reply then fails to parse and onLoadFailed follows.
                    callback.onLoadFinished();
                    JSONObject info = new JSONObject(response);
                    String ret = info.getString("ret");
                    //解析可以显示的全部属性
                    if ("000".equals(ret)) {
                        JSONObject data = info.getJSONObject("data");
                        if (data != null) {
                            // onAttrResult may throw JSONException, which the catch below also
                            // turns into onLoadFailed.
                            callback.onAttrResult(data);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onLoadFailed(e.toString());
                }
            }
        });
    }

    public void saveNeed(HashMap<String, String> params, String attrType) {
        // Location is added and type is fixed to "1" on the caller's own map, which is then
        // posted.
        attachLocation(params);
        params.put("type", "1");
        // Needs a context that can show a dialog window. The dialog is dismissed on both the error
        // path and the response path.
        LoadingDialog dialog = new LoadingDialog(getContext());
        dialog.show();
        String url = "https://api.publish.example/friends/need/saveNeed.do?";
        postWithParams(url, params, new HttpCallback() {
            @Override
            public void onResponse(Object response, int id) {
                parseSaveResponse((String) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                //相应失败后取消对话框
                dialog.dismiss();
            }

            public void parseSaveResponse(String response, int id) {
                //请求回应，取消对话框
                dialog.dismiss();
                // Because dismiss comes before parsing, a JSONException leaves no dialog open,
                // only a stack trace and no toast.
                try {
                    JSONObject json = new JSONObject(response);
                    String ret = json.getString("ret");
                    String msg;
                    // "000" opens ScanRadarActivity with needid as text, so 42 becomes "42". The
                    // context must be an Activity for the cast.
                    if (ret.equals("000")) {
                        msg = "发布成功";
                        JSONObject data = json.getJSONObject("data");
                        int needId = data.getInt("needid");
                        ScanRadarActivity.start((Activity) NeedPublishModel.this.getContext(), String.valueOf(needId));
                    } else if (ret.equals("104")) {
                        // "104" shows the server message and a top-up dialog that carries the
                        // amount from data.
                        msg = json.getString("msg");
                        TopupTipDialog tipDialog = new TopupTipDialog(NeedPublishModel.this.getContext());
                        JSONObject data = json.getJSONObject("data");
                        int amount = data.getInt("amount");
                        tipDialog.setAmount(String.valueOf(amount));
                        tipDialog.show();
                    } else {
                        msg = json.getString("msg");
                    }
                    // Reached for every ret code once msg is set.
                    ToastUtil.getInstance().show(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.log("getNeedInfo", "onResponse-----------" + response);
            }
        });
    }
}
