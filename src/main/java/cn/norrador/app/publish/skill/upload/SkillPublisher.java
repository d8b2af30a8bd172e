/*
 * Sends a skill form to the server and fetches a user's saved skill attributes, both through the
 * inherited postWithParams with an HttpCallback. uploadSkill shows a loading dialog while the
 * request runs and dismisses it on either outcome. When ret is "000" it shows a success dialog,
 * and dismissing that dialog finishes the hosting Activity. loadSkill passes its results to a
 * SkillAttrCallback and does not touch the UI. The constructor's context is used for the dialogs,
 * and on upload success it is cast to Activity.
 */
package cn.norrador.app.publish.skill.upload;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.norrador.app.MainApp;
import cn.norrador.app.publish.PublishModel;
import cn.norrador.app.publish.dialog.LoadingDialog;
import cn.norrador.app.publish.dialog.PublishSuccessDialog;
import cn.norrador.app.publish.skill.SkillAttrCallback;
import cn.norrador.app.util.HttpCallback;
import cn.norrador.app.util.LogUtil;
import cn.norrador.app.util.ToastUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillPublisher extends PublishModel {
    public SkillPublisher(Context context) {
        super(context);
    }

    public void uploadSkill(HashMap<String, String> paramsMap, boolean isEdit, String remind) {
        // The caller's map goes to the inherited attachLocation first and is then posted as is; no
        // copy is taken here.
        attachLocation(paramsMap);
        final LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();
        final String url = "https://d.app.example/friends/skill/saveSkill.do?";
        postWithParams(url, paramsMap, new HttpCallback() {
            @Override
            public void onResponse(Object response, int id) {
                // The response object is cast to String, which is what parseNetworkResponse below
                // returns through its super call.
                handleUploadResponse((String) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                loadingDialog.dismiss();
                ToastUtil.getInstance().show(e.toString());
            }

            // The server's msg is toasted on every parsed reply, so a success shows two toasts:
            // msg, then the fixed success text. A missing msg or ret throws JSONException, which
            // is only printed, so no success dialog appears. The reply is logged afterwards in
            // every case.
            public void handleUploadResponse(String response, int id) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.getString("msg");
                    ToastUtil.getInstance().show(msg);
                    String ret = jsonObject.getString("ret");
                    if (ret.equals("000")) {
                        ToastUtil.getInstance().show("发布成功!");
                        PublishSuccessDialog publishSuccessDialog = new PublishSuccessDialog(SkillPublisher.this.getContext());
                        // remind and isEdit are the uploadSkill arguments, captured by the
                        // anonymous callback.
                        publishSuccessDialog.setRemind(remind).setEdit(isEdit).setOptions(-1, false, null, null);
                        publishSuccessDialog.show();
                        // The Activity finishes only when this dialog is dismissed, and the cast
                        // requires the constructor's context to be an Activity.
                        publishSuccessDialog.setOnDismissListener(dialog -> ((Activity) SkillPublisher.this.getContext()).finish());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.d("uploadSkill", "onResponse: -------------" + response);
            }


            @Override
            public String parseNetworkResponse(Response response, int id) throws IOException {
                // Logs the request body that was sent, then parses as usual
                RequestBody body = response.request().body();
                // The sent body is written into a fresh okio Buffer so it can be read back as text
                // for the log. The charset comes from the body's content type, falling back to
                // UTF-8 when there is no type or it names no charset.
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                Charset charset = Charset.forName("UTF-8");
                MediaType contentType = body.contentType();
                String requestText = buffer.readString(contentType != null ? contentType.charset(Charset.forName("UTF-8")) : charset);

                LogUtil.d("222", "parseNetworkResponse: url:   " + response.request().url() + "\n" + requestText);
                // Parsing of the reply itself is left to HttpCallback.
                return super.parseNetworkResponse(response, id);
            }
        });
    }

    public void loadSkill(String id, SkillAttrCallback callback) {
        String url = "https://d.app.example/friends/skill/getUserEditSkill.do?";
        HashMap<String, String> paramsMap = new HashMap<>();
        // categoryid is the method's id argument; inside the anonymous callback below, the
        // callbacks' own id parameter shadows it.
        paramsMap.put("categoryid", id);
        // With the session the server checks in the user's saved skill (modification mode).
        String sessionId = MainApp.getInstance().getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            paramsMap.put("sessionid", sessionId);
        }
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleLoadResponse((String) response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onError(e.toString());
            }

            public void handleLoadResponse(String response, int id) {
                try {
                    // onComplete fires before parsing, so it is signalled even when the body then
                    // fails to parse. A JSON error also reaches onError. A ret other than "000"
                    // leads to neither onAttrResult nor onError.
                    callback.onComplete();
                    JSONObject json = new JSONObject(response);
                    String code = json.getString("ret");
                    if ("000".equals(code)) {
                        JSONObject attrs = json.getJSONObject("data");
                        if (attrs != null) {
                            callback.onAttrResult(attrs);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e.toString());
                }
            }
        };
        postWithParams(url, paramsMap, httpCallback);

    }
}
