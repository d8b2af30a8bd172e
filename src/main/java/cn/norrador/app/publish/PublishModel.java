/*
 * Network calls for the publish flow: uploading a recorded audio file and fetching a prompt text.
 * Results go to PublishPresenter callbacks rather than being returned. Both parse the response
 * with org.json and act only when the status reads "000". Any other status, or a JSON error or
 * transport error, ends without calling the callback. postWithParams and attachLocation are shared
 * helpers for sending a request built from a parameter map and for adding the current location to
 * such a map.
 */
package cn.norrador.app.publish;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.norrador.app.AppConfig;
import cn.norrador.app.MainApp;
import cn.norrador.app.mvp.model.base.impl.BaseModel;
import cn.norrador.app.superWebView.SuperWebViewActivity;
import cn.norrador.app.util.HttpCallback;
import cn.norrador.app.util.HttpClient;
import cn.norrador.app.util.LogUtil;
import cn.norrador.app.util.RequestBuilder;
import cn.norrador.app.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishModel extends BaseModel {

    public PublishModel(Context context) {
        super(context);
    }


    /**
     * Without a session id no request is made, and the login page is opened instead. The id
     * travels in the query string, and the file is sent under the "file" field with its own name.
     */
    public void uploadAudio(File file, final PublishPresenter.UploadCallback callback) {
        String sessionId = MainApp.getInstance().getSessionId();
        if (sessionId == null || TextUtils.isEmpty(sessionId)) {
            ToastUtil.getInstance().show("");
            SuperWebViewActivity.openLogin(getContext());
            return;
        }
        HttpClient.getInstance()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Charset", "UTF-8")
                .addHeader("Content-Type", "application/octet-stream")
                .url("https://api.service.example/base/updata/uploadmp3.do?sessionid=" + sessionId)
                .addFile("file", file.getName(), file)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.log(e.toString());
                    }

                    public void handleResponse(String response, int id) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // On success the data field is taken as the uploaded file's URL and
                            // passed on. A JSONException thrown by onUploaded is also caught
                            // below.
                            if (jObj.getString("").equals("000")) {
                                String url = jObj.getString("data");
                                callback.onUploaded(url);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The request carries no parameters, and the isLost flag only selects the URL branch.
     */
    public void loadPrompt(boolean isLost, final PublishPresenter.PromptView promptView) {
        String url;
        if (isLost) {
            url = "https://api.service.example/base/prompt/getPrompt.do?" + "";
        } else
            url = "https://api.service.example/base/prompt/getPrompt.do?" + "";
        postWithParams(url, null, new HttpCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response, id);
            }

            public void handleResponse(String response, int id) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The prompt text is read from data.txt. If txt is missing, a JSONException is
                    // thrown and nothing is shown.
                    if (jObj.getString("").equals("000")) {
                        JSONObject data = jObj.getJSONObject("data");
                        String txt = data.getString("txt");
                        promptView.showPrompt(txt);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Empty, so a failed request leaves the prompt view untouched.
            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * Mutates and returns the same map, adding "location" as "latitude,longitude". For example,
     * 30.5 and 114.3 give "30.5,114.3". A null map is returned unchanged.
     */
    protected HashMap<String, String> attachLocation(
            HashMap<String, String> params) {
        if (params != null) {
            String location = String.valueOf(AppConfig.currentLocation.latitude) + ","
                    + String.valueOf(AppConfig.currentLocation.longitude);
            params.put("location", location);
            LogUtil.log("OverScrollDecor", "putLocation: " + location);
        }
        return params;
    }

    /**
     * Entries with a null or empty key or value are logged and left out. A null map sends the
     * request with no parameters.
     */
    protected void postWithParams(String url,
                                  HashMap<String, String> params, HttpCallback callback) {
        RequestBuilder requestBuilder = newRequest(url);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key != null && value != null && !TextUtils.isEmpty(key)
                        && !TextUtils.isEmpty(value))
                    requestBuilder.addParam(key, value);
                else {
                    Log.e("PublishModel", "commit URL parameter is null");
                    continue;
                }
            }
        }
        requestBuilder.build().execute(callback);
    }

    private static RequestBuilder newRequest(String url) {
        return HttpClient.getInstance().url(url);
    }
}
