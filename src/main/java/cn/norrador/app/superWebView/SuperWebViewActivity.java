/*
 * Hosts an HTML5 page in a native screen and answers the page's named events: onCreate registers
 * one Html5EventListener per event name, and each handler reads the JSON payload, then either
 * starts a native screen, updates stored account or notification state, or replies to the page
 * through sendEventToHtml5 under another event name. Several handlers share activity state. The
 * camera paths set in openCamera are read back in onActivityResult, and selectedMedia travels to
 * the picker and back. A location fix arrives in currentLatLng through onLocation and is sent out
 * by the "gps" handler. The static launchers build the start URL from AppConfig.H5_BASE_URL plus a
 * relative path and set the static fullScreen flag before starting the activity.
 */
package cn.norrador.app.superWebView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.norrador.app.AppCache;
import cn.norrador.app.AppConfig;
import cn.norrador.app.MainApp;
import cn.norrador.app.R;
import cn.norrador.app.camera.CameraCaptureActivity;
import cn.norrador.app.camera.PickerActivity;
import cn.norrador.app.chat.MessageActivity;
import cn.norrador.app.main.MainActivity;
import cn.norrador.app.mvp.presenter.base.BasePresenter;
import cn.norrador.app.mvp.view.impl.base.BaseExternalActivity;
import cn.norrador.app.publish.skill.SkillInfoActivity;
import cn.norrador.app.session.SessionHelper;
import cn.norrador.app.settings.prefs.NotificationPreferences;
import cn.norrador.app.skillsList.CategoryActivity;
import cn.norrador.app.usercenter.UserCenterActivity;
import cn.norrador.app.util.ActivityUtil;
import cn.norrador.app.util.AccountUtil;
import cn.norrador.app.util.ApiResult;
import cn.norrador.app.util.CacheUtil;
import cn.norrador.app.util.CoordinateConverter;
import cn.norrador.app.util.DataCleaner;
import cn.norrador.app.util.DatePickerHelper;
import cn.norrador.app.util.HttpCallback;
import cn.norrador.app.util.HttpClient;
import cn.norrador.app.util.LocationHelper;
import cn.norrador.app.util.LogUtil;
import cn.norrador.app.util.PackageUtil;
import cn.norrador.app.util.SmsObserver;
import cn.norrador.app.util.StatusBarUtil;
import cn.norrador.app.util.ToastUtil;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.avmp.IJAQAVMPSignComponent;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.amap.api.maps2d.model.LatLng;
import com.dmcbig.mediapicker.entity.Media;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.event.Event;
import com.netease.nim.uikit.event.EventBusUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.tencent.bugly.beta.Beta;
import com.uzmap.pkg.openapi.Html5EventListener;
import com.uzmap.pkg.openapi.WebViewProvider;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperWebViewActivity extends BaseExternalActivity implements LocationHelper.LocationListener {
    /**
     * Written by openUrlWithOptions and openUrlForResult just before they start the activity;
     * because it is static, every instance shares it and each new launch overwrites the previous
     * value.
     */
    private static boolean fullScreen = false;
    /**
     * Null whenever no SMS observer is registered; replaced by the "registerSMSCodeListener"
     * handler and set back to null by unregisterSmsObserver.
     */
    private SmsObserver smsObserver;
    private LocationHelper locationHelper;
    /**
     * Stays null until the first fix, either the last known location in initLocation or a
     * successful onLocation; it is only ever replaced by a new converted point and never reset to
     * null.
     */
    private LatLng currentLatLng = null;

    /**
     * The camera output paths are kept in fields because they are chosen in openCamera but only
     * used later, in onActivityResult for request code 100.
     */
    private String videoPath;
    private String imagePath;
    private String coverPath;

    /**
     * Passed to the picker as its default list so earlier picks appear preselected; replaced by
     * the picker's "select_result" list when it returns.
     */
    private ArrayList<Media> selectedMedia = new ArrayList<>();

    /**
     * Created lazily by initAvmp; once it is non-null, initAvmp returns early instead of fetching
     * it again.
     */
    private IJAQAVMPSignComponent avmpComponent = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.init(this);

        // A "refresh" extra makes this instance send "refresh" to the page and close; finish()
        // only schedules teardown, so the rest of onCreate still runs.
        String refresh = getIntent().getStringExtra("refresh");
        if (refresh != null) {
            sendEventToHtml5("refresh", null);
            finish();
        }

        // Location starts before the listeners are added, so the last known fix is already in
        // currentLatLng when the page first asks for "gps".
        initLocation();
        // Each register call adds exactly one listener keyed by its event name; onDestroy removes
        // them all together through removeAllHtml5EventListener.
        registerGpsListener();
        registerLoginListener();
        registerAddTrendListener();
        registerCleanCacheListener();
        registerLogoutSuccessListener();
        registerLogoutListener();
        registerAddInfoListener();
        registerOpenMemberListener();
        registerTopupListener();
        registerReleaseSkillListener();
        registerMessageListener();
        registerSetMsgWarnListener();
        registerOpenSkillListener();
        registerOpenRequireListener();
        registerVersionListener();
        registerUpgradeListener();
        registerDateListener();
        registerSmsCodeListener();
        registerUnregisterSmsListener();
        registerVerifyListener();
        registerTalkListener();
        registerAppGuidListener();
        registerChannelListener();
        registerSetPriceListener();
        registerPriceListener();
        registerRefundListener();
    }

    /**
     * Starts location updates and seeds currentLatLng from the last known location, so a "gps"
     * request made right after opening can be answered without waiting for a fresh fix.
     */
    private void initLocation() {
        locationHelper = new LocationHelper(this, this);
        locationHelper.start();

        Location lastLocation = locationHelper.getLastLocation();
        if (lastLocation != null) {
            // Raw coordinates go through CoordinateConverter here, just as in onLocation, so both
            // sources put currentLatLng in the same coordinate system.
            LatLng latLng = CoordinateConverter.convert(lastLocation.getLatitude(), lastLocation.getLongitude());
            currentLatLng = new LatLng(latLng.latitude, latLng.longitude);
        }
    }

    private void registerGpsListener() {
        Html5EventListener gpsListener = new Html5EventListener("gps") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                // A point with latitude or longitude exactly 0 counts as no fix; in that case, as
                // with no fix at all, the page gets no "appGps" reply.
                if (currentLatLng != null && currentLatLng.longitude != 0 && currentLatLng.latitude != 0) {
                    // The reply goes out 500 ms later on the activity handler, and the lambda
                    // reads the currentLatLng field when it runs, so a fix that arrives in between
                    // is the one sent.
                    getHandler().postDelayed(() -> {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("longitude", currentLatLng.longitude);
                            jsonObject.put("latitude", currentLatLng.latitude);
                            sendEventToHtml5("appGps", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }, 500);
                }
            }
        };

        addHtml5EventListener(gpsListener);
    }

    private void registerLoginListener() {
        // The payload must carry the sessionid, userid, accid and token keys; a missing key throws
        // JSONException before anything is saved, and the activity then stays open.
        Html5EventListener loginSuccessListener = new Html5EventListener("loginSuccess") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                try {
                    JSONObject jsonObject = (JSONObject) object;
                    LogUtil.d("OverScrollDecor", "onReceive: loginSuccess");
                    String sessionId = (String) jsonObject.get("sessionid");
                    String userid = jsonObject.getString("userid");
                    String accid = jsonObject.getString("accid");
                    String token = jsonObject.getString("token");

                    // A non-empty userid is stored and registered as the only push tag for this
                    // device, using the fixed sequence number shown.
                    if (!TextUtils.isEmpty(userid)) {
                        AccountUtil.saveUserId(userid);
                        Set<String> tagSet = new HashSet<String>();
                        tagSet.add(userid);
                        JPushInterface.setTags(MainApp.getInstance().getApplicationContext(), 666666, tagSet);
                    }

                    // The session id is overwritten only when non-empty, so an empty value leaves
                    // the earlier session in place.
                    if (!TextUtils.isEmpty(sessionId)) {
                        AccountUtil.saveSessionId(sessionId);
                        MainApp.getInstance().setSessionId(sessionId);
                    }

                    // accid and token are stored without an emptiness check, unlike userid and
                    // sessionId above.
                    AccountUtil.saveAccid(accid);
                    AccountUtil.saveToken(token);
                    AppCache.setAccount(accid);
                    MainApp.getInstance().setUserLogin(true);
                    // The login event is posted on the event bus before this screen closes.
                    EventBusUtil.sendEvent(new Event("USER_LOGIN_IN"));
                    SuperWebViewActivity.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        addHtml5EventListener(loginSuccessListener);
    }

    private void registerAddTrendListener() {
        // A "camera" type opens capture, and any other value opens the gallery picker; both
        // results come back through onActivityResult, with request codes 100 and 200.
        Html5EventListener addTrendListener = new Html5EventListener("addtrend") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                try {
                    JSONObject param = (JSONObject) object;
                    String type = (String) param.get("type");
                    if (type.equals("camera")) {
                        openCamera();
                    } else {
                        openPicker();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        addHtml5EventListener(addTrendListener);
    }

    private void registerCleanCacheListener() {
        // Clears three stores one after another: the CacheUtil cache, the temp attachment
        // directory and whatever DataCleaner.clearAll covers. Nothing is sent back to the page.
        Html5EventListener cleanCacheListener = new Html5EventListener("cleanCache") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                CacheUtil.getInstance().clearCache(getActivity());
                AttachmentStore.clearTempDir(StorageUtil.getDirectoryByDirType(StorageType.TYPE_TEMP));
                DataCleaner.getInstance(getActivity()).clearAll();
            }
        };

        addHtml5EventListener(cleanCacheListener);
    }

    private void registerLogoutSuccessListener() {
        // Resets stored and in-memory login state, then returns result code 2001 to a caller that
        // used openUrlForResult.
        Html5EventListener logoutSuccessListener = new Html5EventListener("userLoginOutSuccess") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                AccountUtil.clear();
                MainApp.getInstance().setSessionId("");
                MainApp.getInstance().setUserid("");
                MainApp.getInstance().setUserLogin(false);
                // setResult must come before finish for the caller to receive 2001 in its
                // onActivityResult.
                setResult(2001);
                SuperWebViewActivity.this.finish();
            }
        };

        addHtml5EventListener(logoutSuccessListener);
    }

    private void registerLogoutListener() {
        // Unlike "userLoginOutSuccess", this clears no account data here; it posts USER_LOGIN_OUT
        // aimed at MainActivity and closes.
        Html5EventListener logoutListener = new Html5EventListener("userLoginOut") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                EventBusUtil.sendEvent(new Event("USER_LOGIN_OUT", MainActivity.class, null));
                SuperWebViewActivity.this.finish();
            }
        };

        addHtml5EventListener(logoutListener);
    }

    private void openCamera() {
        // Stops quietly when there is not enough space for a video; the page gets no reply in that
        // case.
        if (!StorageUtil.hasEnoughSpaceForWrite(getActivity(), StorageType.TYPE_VIDEO, true)) {
            return;
        }

        // Each capture gets three new UUID-named temp files, so repeated captures never overwrite
        // an earlier file.
        videoPath = StorageUtil.getWritePath(getActivity(), StringUtil.get36UUID() + ".mp4", StorageType.TYPE_TEMP);
        imagePath = StorageUtil.getWritePath(getActivity(), StringUtil.get36UUID() + ".jpg", StorageType.TYPE_TEMP);
        coverPath = StorageUtil.getWritePath(getActivity(), StringUtil.get36UUID() + ".jpg", StorageType.TYPE_TEMP);
        // Request code 100 is what onActivityResult matches to recognise a camera result.
        CameraCaptureActivity.start(getActivity(), videoPath, imagePath, coverPath, 100);
    }

    private void openPicker() {
        Intent pickerIntent = new Intent(this, PickerActivity.class);
        // The size limit works out to 1024 × 1024 × 12 = 12,582,912 bytes, with at most 9 items;
        // the request code 200 below routes the result in onActivityResult.
        pickerIntent.putExtra("select_mode", 101);
        pickerIntent.putExtra("max_select_size", 1024L * 1024 * 12);
        pickerIntent.putExtra("max_select_count", 9);
        pickerIntent.putExtra("default_list", selectedMedia);
        startActivityForResult(pickerIntent, 200);
    }

    private void registerAddInfoListener() {
        // "skillperfect" opens SkillInfoActivity for editing with data.cid, data.id and the
        // "modification" marker; "skilladd" opens the category list for publishing a skill; any
        // other type is ignored.
        Html5EventListener addInfoListener = new Html5EventListener("addInfo") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                JSONObject param = (JSONObject) object;
                try {
                    String type = param.getString("type");
                    if (type.equals("skillperfect")) {
                        Intent intent = new Intent(SuperWebViewActivity.this, SkillInfoActivity.class);

                        String cid = param.getJSONObject("data").getString("cid");
                        String id = param.getJSONObject("data").getString("id");
                        intent.putExtra("categoryid", cid);
                        intent.putExtra("id", id);
                        intent.putExtra("modification", "modification");
                        startActivity(intent);

                    } else if (type.equals("skilladd")) {
                        Intent intent = new Intent(SuperWebViewActivity.this, CategoryActivity.class);
                        intent.putExtra("type", getResources().getString(R.string.publish_skill));
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        addHtml5EventListener(addInfoListener);
    }

    private void registerOpenMemberListener() {
        // userid is read as an int and turned into a string extra, so 42 becomes "42"; a
        // non-numeric or missing value throws JSONException, which is only logged.
        Html5EventListener openMemberListener = new Html5EventListener("openmember") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                try {
                    LogUtil.d("OverScrollDecor", "onReceive: " + ((JSONObject) object).toString());

                    Intent intent = new Intent(SuperWebViewActivity.this, UserCenterActivity.class);
                    intent.putExtra("userId", ((JSONObject) object).getInt("userid")+"");
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        addHtml5EventListener(openMemberListener);
    }

    private void registerTopupListener() {
        // The boolean is read from the key "name"; only true closes the page and posts
        // TOP_SUCCESS, false does nothing, and a missing key is only logged.
        Html5EventListener topupSuccessListener = new Html5EventListener("topupSuccess") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                JSONObject param = (JSONObject) object;
                LogUtil.d("OverScrollDecor", "onReceive: " + param);
                try {
                    if (param.getBoolean("name")) {
                        // finish() only schedules closing, so the event below is still posted.
                        SuperWebViewActivity.this.finish();
                        EventBusUtil.sendEvent(new Event("TOP_SUCCESS"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        addHtml5EventListener(topupSuccessListener);
    }

    private void registerReleaseSkillListener() {
        // The key read is exactly "catgoryId"; the payload must use that spelling or the handler
        // logs a JSONException and opens nothing.
        Html5EventListener releaseSkillListener = new Html5EventListener("releaseSkillAdd") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                JSONObject param = (JSONObject) object;
                LogUtil.d("OverScrollDecor", "onReceive: " + param);
                try {
                    String categoryId = param.getString("catgoryId");
                    Intent intent = new Intent(SuperWebViewActivity.this, SkillInfoActivity.class);
                    intent.putExtra("categoryid", categoryId);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        addHtml5EventListener(releaseSkillListener);
    }

    private void registerMessageListener() {
        // nickname is removed from the payload before it is serialised, so the chat receives the
        // rest of the JSON, including accid, as extra data and gets the nickname as a separate
        // argument.
        Html5EventListener messageListener = new Html5EventListener("openmessagewithname") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                try {
                    JSONObject param = (JSONObject) object;
                    String accid = param.getString("accid");
                    String nickname = param.getString("nickname");
                    param.remove("nickname");
                    String jsonString = param.toString();
                    // An empty accid opens nothing.
                    if (!TextUtils.isEmpty(accid)) {
                        // An open MessageActivity is finished before the new chat starts, so only
                        // the new one is left.
                        if (ActivityUtil.contains(MessageActivity.class)) {
                            ActivityUtil.getActivity(MessageActivity.class).finish();
                        }
                        SessionHelper.startChat(getActivity(), accid, jsonString, nickname);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing accid or nickname shows a long toast saying chat with this user is
                    // not possible.
                    ToastUtil.getInstance().showLong("无法和该用户聊天");
                }
            }
        };

        addHtml5EventListener(messageListener);
    }

    private void registerSetMsgWarnListener() {
        // Needs a string "name" and an int "value"; an empty name changes nothing.
        Html5EventListener msgWarnListener = new Html5EventListener("setMsgWarn") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                try {
                    JSONObject param = (JSONObject) object;
                    String name = param.getString("name");
                    int value = param.getInt("value");
                    if (!TextUtils.isEmpty(name)) {
                        applyNotificationConfig(name, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        addHtml5EventListener(msgWarnListener);
    }

    /**
     * Keeps vibrate and ring from both being on. For example, ("ring", 1) gives ring true and
     * vibrate false, and ("vibrate", 0) turns both off. Any other name leaves the flags as loaded,
     * but the config is still saved and applied.
     */
    private void applyNotificationConfig(String name, int value) {
        StatusBarNotificationConfig config = NotificationPreferences.getStatusBarConfig();

        if (name.equals("vibrate")) {
            if (value == 1) {
                config.vibrate = true;
                config.ring = false;
            } else {
                config.vibrate = false;
                config.ring = false;
            }
        } else if (name.equals("ring")) {
            if (value == 1) {
                config.vibrate = false;
                config.ring = true;
            } else {
                config.vibrate = false;
                config.ring = false;
            }
        }
        // The config is both saved in NotificationPreferences and handed to NIMClient, so the
        // stored preference and the SDK's live config stay the same.
        NotificationPreferences.saveStatusBarConfig(config);
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(config);
    }

    private void registerOpenRequireListener() {
        // Opens the category list in "publish need" mode; "openskill" below does the same in
        // "publish skill" mode.
        Html5EventListener openRequireListener = new Html5EventListener("openrequire") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                Intent intent = new Intent(SuperWebViewActivity.this, CategoryActivity.class);
                intent.putExtra("type", getResources().getString(R.string.publish_need));
                startActivity(intent);
            }
        };

        addHtml5EventListener(openRequireListener);
    }

    private void registerOpenSkillListener() {
        Html5EventListener openSkillListener = new Html5EventListener("openskill") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                Intent intent = new Intent(SuperWebViewActivity.this, CategoryActivity.class);
                intent.putExtra("type", getResources().getString(R.string.publish_skill));
                startActivity(intent);
            }
        };

        addHtml5EventListener(openSkillListener);
    }

    private void registerVersionListener() {
        // Replies with "getversion" carrying the app's versionName, or "1.0.0" when PackageUtil
        // returns no package info, after the same 500 ms delay the other reply handlers use.
        Html5EventListener setVersionListener = new Html5EventListener("setversion") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                try {
                    JSONObject param = new JSONObject();
                    PackageInfo packageInfo = PackageUtil.getPackageInfo(getActivity());
                    param.put("version", packageInfo != null ? packageInfo.versionName : "1.0.0");
                    getHandler().postDelayed(() -> {
                        sendEventToHtml5("getversion", param);
                    }, 500);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        addHtml5EventListener(setVersionListener);
    }

    private void registerUpgradeListener() {
        // Only starts an upgrade check through Beta; no reply goes to the page.
        Html5EventListener checkUpgradeListener = new Html5EventListener("checkupgrade") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                Beta.checkUpgrade();
            }
        };
        addHtml5EventListener(checkUpgradeListener);
    }

    private void registerDateListener() {
        // The nested "param" object goes unchanged to DatePickerHelper; the chosen date returns as
        // "getDate" with a "date" key. The broad catch also covers a payload that is not a
        // JSONObject.
        Html5EventListener setDateListener = new Html5EventListener("setDate") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                try {
                    JSONObject param = (JSONObject) object;
                    param = param.getJSONObject("param");
                    DatePickerHelper pickerHelper = new DatePickerHelper(getActivity(), param);
                    pickerHelper.setOnDateSelectedListener(date -> {
                        try {
                            JSONObject dateParam = new JSONObject();
                            dateParam.put("date", date);
                            sendEventToHtml5("getDate", dateParam);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                    pickerHelper.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        addHtml5EventListener(setDateListener);
    }

    private void registerSmsCodeListener() {
        // Any earlier observer is removed first, so repeated requests never leave two observers
        // registered; each code found is sent to the page as "getSMSCode".
        Html5EventListener registerSMSCodeListener = new Html5EventListener("registerSMSCodeListener") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                unregisterSmsObserver();
                smsObserver = new SmsObserver(getActivity(), getHandler());
                smsObserver.setOnSmsCodeListener(code -> {
                    try {
                        JSONObject param = new JSONObject();
                        param.put("code", code);
                        sendEventToHtml5("getSMSCode", param);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });

                getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);

            }
        };

        addHtml5EventListener(registerSMSCodeListener);
    }

    private void registerUnregisterSmsListener() {
        Html5EventListener unregisterSMSCodeListener = new Html5EventListener("unregisterSMSCodeListener") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                unregisterSmsObserver();
            }
        };

        addHtml5EventListener(unregisterSMSCodeListener);
    }

    private void unregisterSmsObserver() {
        // The null check makes this safe to call more than once: from the page's register and
        // unregister events and again from onDestroy.
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
    }

    private void registerVerifyListener() {
        // The payload's JSON text is signed with avmpSign, then the same text and its signature
        // are posted, and the outcome goes back to the page as "getVerify".
        Html5EventListener setVerifyListener = new Html5EventListener("setVerify") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                LogUtil.d("OverScrollDecor", "onReceive: receiveH5Time: " + System.currentTimeMillis());
                JSONObject param = (JSONObject) object;
                String rawData = param.toString();
                // result is null when initAvmp fails and "error" when signing throws; the request
                // is sent in either case.
                String result = avmpSign(rawData);
                LogUtil.d("OverScrollDecor", "onReceive: requestServiceTime: " + System.currentTimeMillis());
                HttpClient.post().url("https://d1.app.example/comm/fsd/alifsd/checkDevice.do?").addParams("rawData", rawData).addParams("sign", result).build().execute(new HttpCallback() {
                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        LogUtil.d("OverScrollDecor", "onReceive: error ");
                        try {
                            // On a network failure the page gets ret "403" and a message asking
                            // the user to check the network connection.
                            sendEventToHtml5("getVerify", new JSONObject("{\"ret\":\"403\", \"msg\":\"网络异常，请检查网络连接！\"}"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    public void handleResponse(String response, int id) {
                        LogUtil.d("OverScrollDecor", "onReceive: receiveServiceTime: " + System.currentTimeMillis());
                        try {
                            JSONObject resultObj = new JSONObject(response);
                            // The page is answered only when ret is 0 and data.signStatus is 1,
                            // and then with the whole response; any other ret or status returns
                            // without a reply.
                            if (Integer.parseInt(resultObj.getString("ret")) == 0) {
                                JSONObject jsonObject = resultObj.getJSONObject("data");
                                int status = jsonObject.getInt("signStatus");
                                // The value is discarded, but reading it means a response without
                                // data.msg throws and takes the catch path below.
                                jsonObject.getString("msg");
                                if (status == 1) {
                                    sendEventToHtml5("getVerify", resultObj);
                                    LogUtil.d("OverScrollDecor", "onReceive: sendH5Time: " + System.currentTimeMillis());
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.d("OverScrollDecor", "onReceive: error ");
                            // A malformed response, or one missing an expected key, gives the page
                            // "getVerify" with a null payload.
                            sendEventToHtml5("getVerify", null);
                        }
                    }
                });
            }
        };

        addHtml5EventListener(setVerifyListener);
    }

    private void registerTalkListener() {
        // Opens a chat with the fixed account and display name shown, with empty extra data.
        Html5EventListener talkListener = new Html5EventListener("opentalk") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                SessionHelper.startChat(getActivity(), "5a6004fde4b0d3cae938dcad", "", "示例客服");
            }
        };

        addHtml5EventListener(talkListener);
    }

    private void registerAppGuidListener() {
        // Replies with "getappguid" carrying AppConfig.APP_GUID after 500 ms.
        Html5EventListener setappguidListener = new Html5EventListener("setappguid") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                getHandler().postDelayed(() -> {
                    try {
                        JSONObject param = new JSONObject();
                        param.put("appguid", AppConfig.APP_GUID);
                        sendEventToHtml5("getappguid", param);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, 500);
            }
        };

        addHtml5EventListener(setappguidListener);
    }

    private void registerChannelListener() {
        // Needs a non-empty sessionid; it posts that id with AppConfig.getChannel's value, then
        // shows the raw response text in a toast. A request error is only logged.
        Html5EventListener nochannelListener = new Html5EventListener("nochannel") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                try {
                    JSONObject param = (JSONObject) object;
                    String sessionId = param.getString("sessionid");
                    if (TextUtils.isEmpty(sessionId)) {
                        return;
                    }

                    HttpClient.post().url("https://d.app.example/user/updateChannel.do?").addParams("sessionid", sessionId)
                            .addParams("channel", AppConfig.getChannel(getActivity())).build()
                            .execute(new HttpCallback() {
                                @Override
                                public void onResponse(Object response, int id) {
                                    handleResponse((String) response, id);
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    e.printStackTrace();
                                }

                                public void handleResponse(String response, int id) {
                                    ToastUtil.getInstance().show(response);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        addHtml5EventListener(nochannelListener);
    }

    private void registerRefundListener() {
        // "getrefund", "getprice" and "setprice" all just close the page and ignore their
        // payloads.
        Html5EventListener getrefundListener = new Html5EventListener("getrefund") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                SuperWebViewActivity.this.finish();
            }
        };

        addHtml5EventListener(getrefundListener);
    }

    private void registerPriceListener() {
        Html5EventListener getpriceListener = new Html5EventListener("getprice") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                SuperWebViewActivity.this.finish();
            }
        };

        addHtml5EventListener(getpriceListener);
    }

    private void registerSetPriceListener() {
        Html5EventListener setpriceListener = new Html5EventListener("setprice") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object object) {
                SuperWebViewActivity.this.finish();
            }
        };

        addHtml5EventListener(setpriceListener);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onLocation(ApiResult result) {
        if (result != null && result.isSuccess()) {
            LatLng latLng = CoordinateConverter.convert(result.getLatitude(), result.getLongitude());
            currentLatLng = new LatLng(latLng.latitude, latLng.longitude);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updates run only while the screen is in the foreground: they start here and stop in
        // onPause.
        locationHelper.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationHelper.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate and the page set up: the SMS observer, every event listener and the
        // location updates.
        unregisterSmsObserver();
        removeAllHtml5EventListener();
        locationHelper.stop();
    }

    /**
     * Synchronized, so concurrent calls cannot fetch the component twice. It returns true when the
     * component already exists, otherwise the component's initialize() result, and false if any
     * exception is thrown.
     */
    private synchronized boolean initAvmp() {
        boolean ret = true;
        try {
            if (avmpComponent != null) {
                LogUtil.d("OverScrollDecor", "AVMP instance has been initialized");
                return ret;
            }
            avmpComponent = SecurityGuardManager.getInstance(getApplicationContext()).getInterface(IJAQAVMPSignComponent.class);
            return avmpComponent.initialize();
        } catch (JAQException e) {
            LogUtil.d("OverScrollDecor", "init failed with errorCode " + e.getErrorCode());
        } catch (Exception e) {
            LogUtil.d("OverScrollDecor", "unkown exception has occured");
            e.printStackTrace();
        }
        return false;
    }

    // Signs the raw data with the AVMP component; null if it could not be initialized
    private synchronized String avmpSign(String rawData) {
        LogUtil.d("OverScrollDecor", "avmpSign----");
        String result = null;
        boolean ret = initAvmp();
        if (!ret) {
            // When initialisation fails a short toast is shown and null is returned, which the
            // caller still sends as the signature.
            ToastUtil.getInstance().showShort("avmpSign null");
        } else {
            LogUtil.d("OverScrollDecor", "initAVMP=" + ret);
            try {
                // The raw text goes in as UTF-8 bytes and the signature bytes are read back as a
                // UTF-8 string. Either failure yields "error", which a caller can tell apart from
                // the null returned on init failure.
                byte[] sign = avmpComponent.avmpSign(3, rawData.getBytes("UTF-8"));
                result = new String(sign, "UTF-8");
            } catch (JAQException e) {
                LogUtil.d("OverScrollDecor", "avmp sign failed with errorCode=" + e.getErrorCode());
                e.printStackTrace();
                result = "error";
            } catch (UnsupportedEncodingException e) {
                LogUtil.d("OverScrollDecor", "UnsupportedEncodingException exception error !!!");
                e.printStackTrace();
                result = "error";
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception, for example null data on a picker result, is only logged, so a bad result
        // never crashes the screen.
        try {
            super.onActivityResult(requestCode, resultCode, data);

            JSONArray jsonArray = null;
            // Every branch except the two video ones keeps "photo".
            String eventType = "photo";

            // A camera photo result sends coverPath, not imagePath, as its single entry.
            if (requestCode == 100 && resultCode == CameraCaptureActivity.RESULT_PHOTO) {
                jsonArray = toJsonArray(Collections.singletonList(coverPath));
            } else if (requestCode == 100 && resultCode == CameraCaptureActivity.RESULT_VIDEO) {
                // 录制视频则直接发送视频
                eventType = "video";
                // Both video branches send one entry, with the preview image under "path" and the
                // video under "videopath".
                jsonArray = toVideoJsonArray(imagePath, videoPath);
            } else if (requestCode == 200 && resultCode == PickerActivity.RESULT_IMAGES) {
                // 选择图片
                selectedMedia = data.getParcelableArrayListExtra("select_result");
                List<String> paths = new ArrayList<>();
                for (Media media : selectedMedia) {
                    paths.add(media.path);
                }
                jsonArray = toJsonArray(paths);
                // Images are sent here, and the early return keeps the shared send at the end from
                // running a second time.
                sendTrendData(eventType, jsonArray);
                return;
            } else if (requestCode == 200 && resultCode == PickerActivity.RESULT_VIDEO) {
                // 选择视频
                selectedMedia = data.getParcelableArrayListExtra("select_result");
                // A picked video must come back as exactly two items: index 0 is sent as the video
                // and index 1 as its image. Any other count sends nothing.
                if (selectedMedia.size() != 2) {
                    return;
                }
                eventType = "video";
                jsonArray = toVideoJsonArray(selectedMedia.get(1).path, selectedMedia.get(0).path);
            } else {
                // Other codes, including a cancelled camera or picker, send nothing to the page.
                return;
            }

            sendTrendData(eventType, jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends "appTrendData" as, for example,
     * {"eventType":"video","list":[{"path":img,"videopath":vid}]}.
     */
    private void sendTrendData(String eventType, JSONArray jsonArray) {
        try {
            JSONObject param = new JSONObject();
            param.put("eventType", eventType);
            param.put("list", jsonArray);
            sendEventToHtml5("appTrendData", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps each path as {"path": p}, in list order; an empty list gives an empty array, and an
     * exception gives null.
     */
    private JSONArray toJsonArray(List<String> paths) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (String path : paths) {
                JSONObject param = new JSONObject();
                param.put("path", path);
                jsonArray.put(param);
            }
            return jsonArray;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a one-element array holding the image and video paths, or null if building the JSON
     * fails.
     */
    private JSONArray toVideoJsonArray(String imagePath, String videoPath) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject param = new JSONObject();
            param.put("path", imagePath);
            param.put("videopath", videoPath);
            jsonArray.put(param);
            return jsonArray;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the login page, whose "loginSuccess" event stores the account and closes this screen.
     */
    public static void openLogin(Context context) {
        openUrl(context, "widget/html/login.html");
    }

    /**
     * Opens the page without extra parameters and not full screen.
     */
    public static void openUrl(Context context, String url) {
        openUrlWithOptions(context, url, null, false);
    }

    public static void openUrlWithParams(Context context, String url, HashMap<String, String> paramMap) {
        openUrlWithOptions(context, url, paramMap, false);
    }

    /**
     * The URL is appended to AppConfig.H5_BASE_URL as "startUrl", and each map entry becomes a
     * string extra. An entry named "refresh" makes the new screen send "refresh" to its page and
     * close, as onCreate shows. IllegalArgumentException is logged.
     */
    public static void openUrlWithOptions(Context context, String url, HashMap<String, String> paramMap,
                                          boolean fullScreen) {
        try {
            SuperWebViewActivity.fullScreen = fullScreen;
            Intent intent = new Intent(context, SuperWebViewActivity.class);
            intent.putExtra("startUrl", AppConfig.H5_BASE_URL + url);
            if (paramMap != null) {
                for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }
            context.startActivity(intent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as openUrlWithOptions, but it starts the activity for a result under requestCode; a
     * "userLoginOutSuccess" event returns result code 2001.
     */
    public static void openUrlForResult(Activity activity, int requestCode, String url, HashMap<String, String> paramMap,
                                        boolean fullScreen) {
        try {
            SuperWebViewActivity.fullScreen = fullScreen;
            Intent intent = new Intent(activity, SuperWebViewActivity.class);
            intent.putExtra("startUrl", AppConfig.H5_BASE_URL + url);
            if (paramMap != null) {
                for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }
            activity.startActivityForResult(intent, requestCode);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

}
