/*
 * Exercises SuperWebViewActivity, which hosts a web page and turns named page events into native
 * work. The test calls the JavaScript interface registered as uzEngine to send an event, the way
 * the page would. Replies come back as the last JavaScript evaluated on the WebView: a window
 * CustomEvent whose detail is JSON, read back by sent(). Side effects are seen through the started
 * intents and result codes, the account stores, and Events that a subscriber registered on the
 * default EventBus collects. Network calls reach either a MockWebServer or a BackendServer, chosen
 * through the norrador.api system property.
 */
package cn.norrador.app.superWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;


import cn.norrador.app.AppConfig;
import cn.norrador.app.MainApp;
import cn.norrador.app.R;
import cn.norrador.app.TestSupport;
import cn.norrador.app.camera.CameraCaptureActivity;
import cn.norrador.app.camera.PickerActivity;
import cn.norrador.app.chat.MessageActivity;
import cn.norrador.app.dao.ChatParamInfoDao;
import cn.norrador.app.dao.ChatParamInfoManager;
import cn.norrador.app.main.MainActivity;
import cn.norrador.app.publish.skill.SkillInfoActivity;
import cn.norrador.app.settings.prefs.NotificationPreferences;
import cn.norrador.app.skillsList.CategoryActivity;
import cn.norrador.app.usercenter.UserCenterActivity;
import cn.norrador.app.util.AccountUtil;
import cn.norrador.app.util.CoordinateConverter;

import com.amap.api.maps2d.model.LatLng;
import com.dmcbig.mediapicker.entity.Media;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.event.Event;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.uzmap.pkg.openapi.ExternalActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import norrador.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SuperWebViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onEvent in posting order. A new test instance starts with an empty list, so
     * events.get(0) is the first Event posted during that test.
     */
    private final List<Event> events = new ArrayList<>();
    private final MockWebServer server = new MockWebServer();
    /**
     * Kept so a test can walk the activity through pause, stop and destroy.
     */
    private ActivityController<SuperWebViewActivity> controller;
    private SuperWebViewActivity swv;

    @Before
    public void setUp() {
        // Registering the test lets @Subscribe onEvent receive Events. Each test starts logged
        // out.
        EventBus.getDefault().register(this);
        MainApp.getInstance().setUserLogin(false);
    }

    @After
    public void tearDown() throws Exception {
        // Unregistering keeps this instance from receiving Events posted by later tests.
        EventBus.getDefault().unregister(this);
        // Cleared so later tests do not send API calls to a server that has been shut down.
        System.clearProperty("norrador.api");
        server.shutdown();
    }

    @Subscribe
    public void onEvent(Event event) {
        events.add(event);
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(SuperWebViewActivity.class, intent).setup();
        swv = controller.get();
    }

    private void start() {
        // The screen is opened from a plain activity through openUrl, so it receives the intent
        // openUrl builds.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SuperWebViewActivity.openUrl(host, "widget/html/page.html");
        start(shadowOf(host).getNextStartedActivity());
    }

    private WebView web() {
        // The WebView is taken as the first child of the content frame.
        return (WebView) ((ViewGroup) swv.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page sends an event through the engine's bridge. */
    private void page(String name, String json) {
        ((ExternalActivity.Bridge) shadowOf(web()).getJavascriptInterface("uzEngine")).sendEvent(name, json);
        // Idling runs whatever the bridge posted to the main thread before the test asserts on it.
        ShadowLooper.idleMainLooper();
    }

    private String lastJs() {
        return shadowOf(web()).getLastEvaluatedJavascript();
    }

    /** The last event handed to the page, which must be name; its JSON. */
    private JSONObject sent(String name) throws JSONException {
        // The expected script is window.dispatchEvent(new CustomEvent("name",{detail:JSON})). The
        // check fails when the last script was for another event or there was none.
        String js = String.valueOf(lastJs()), head = "window.dispatchEvent(new CustomEvent(\"" + name + "\",{detail:";
        assertTrue(js, js.startsWith(head) && js.endsWith("}))"));
        // Dropping the trailing "}))" leaves only the JSON. For example, ...{detail:{"a":1}}))
        // gives {"a":1}.
        String detail = js.substring(head.length(), js.length() - 3);
        // A detail of null means the event was sent without data.
        return detail.equals("null") ? null : new JSONObject(detail);
    }

    private String sentText(String name) throws JSONException {
        // JSONObject.toString writes "/" as "\/", so the escape is undone to compare plain paths.
        return String.valueOf(sent(name)).replace("\\/", "/");
    }

    private Intent next(Class<?> screen) {
        Intent intent = shadowOf(swv).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void serve(MockResponse response) {
        server.enqueue(response);
        // The base URL is published only after the reply is queued, so the activity's first call
        // finds it waiting.
        System.setProperty("norrador.api", server.url("/").toString());
    }

    @Test
    public void openersStartTheScreenWithPageAndParams() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<>(Collections.singletonMap("jump", "3"));
        SuperWebViewActivity.openUrlWithParams(host, "b.html", params);
        SuperWebViewActivity.openUrlWithOptions(host, "c.html", params, false);
        // Robolectric hands back started intents newest first, so c.html comes before b.html. Both
        // carry the params as string extras.
        for (String page : new String[]{"c.html", "b.html"}) {
            Intent intent = shadowOf(host).getNextStartedActivity();
            assertEquals(AppConfig.H5_BASE_URL + page, intent.getStringExtra("startUrl"));
            assertEquals("3", intent.getStringExtra("jump"));
        }
        SuperWebViewActivity.openLogin(host);
        assertEquals(AppConfig.H5_BASE_URL + "widget/html/login.html",
                shadowOf(host).getNextStartedActivity().getStringExtra("startUrl"));
        // The request code passed to openUrlForResult is the one used with startActivityForResult.
        SuperWebViewActivity.openUrlForResult(host, 7, "d.html", params, false);
        ShadowActivity.IntentForResult forResult = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(7, forResult.requestCode);
        assertEquals(AppConfig.H5_BASE_URL + "d.html", forResult.intent.getStringExtra("startUrl"));
        assertEquals("3", forResult.intent.getStringExtra("jump"));

        start();
        // Page paths are resolved against AppConfig.H5_BASE_URL.
        assertEquals(AppConfig.H5_BASE_URL + "widget/html/page.html", shadowOf(web()).getLastLoadedUrl());
        WebView open = web();
        // A relaunch carrying refresh sends the page a refresh event with null detail and then
        // closes itself. The earlier WebView has evaluated the same script.
        start(new Intent(swv.getIntent()).putExtra("refresh", "1"));
        assertNull(sent("refresh"));
        assertEquals(lastJs(), shadowOf(open).getLastEvaluatedJavascript());
        assertTrue(swv.isFinishing());
    }

    @Test
    public void loginSuccessSavesTheAccountOnlyWithAllKeys() throws Exception {
        start();
        // Without a token the login is ignored: nothing is saved and the page stays open.
        page("loginSuccess", "{\"sessionid\":\"s1\",\"userid\":\"u1\",\"accid\":\"a1\"}");
        assertEquals("", AccountUtil.getUserId());
        assertFalse(MainApp.getInstance().isUserLogin());
        assertFalse(swv.isFinishing());

        // With all four keys present, the session, user and accid are saved. The user id also
        // becomes the only tag in the jpush prefs, USER_LOGIN_IN is posted and the screen closes.
        page("loginSuccess", "{\"sessionid\":\"s1\",\"userid\":\"u1\",\"accid\":\"a1\",\"token\":\"t1\"}");
        assertEquals("u1", AccountUtil.getUserId());
        assertEquals("s1", AccountUtil.getSessionId());
        assertEquals("s1", MainApp.getInstance().getSessionId());
        assertEquals("a1", AccountUtil.getAccid());
        assertEquals(Collections.singleton("u1"), app.getSharedPreferences("jpush", 0).getStringSet("tags", null));
        assertTrue(MainApp.getInstance().isUserLogin());
        assertEquals("USER_LOGIN_IN", events.get(0).getName());
        assertTrue(swv.isFinishing());
    }

    @Test
    public void logoutClearsTheAccountOrTellsMainActivity() {
        AccountUtil.saveUserId("u1");
        MainApp.getInstance().setSessionId("s1");
        MainApp.getInstance().setUserLogin(true);
        start();
        // userLoginOutSuccess clears the ids and the login flag locally, returns result code 2001
        // and closes.
        page("userLoginOutSuccess", "{}");
        assertEquals("", AccountUtil.getUserId());
        assertEquals("", MainApp.getInstance().getSessionId());
        assertEquals("", MainApp.getInstance().getUserid());
        assertFalse(MainApp.getInstance().isUserLogin());
        assertEquals(2001, shadowOf(swv).getResultCode());
        assertTrue(swv.isFinishing());

        start();
        // userLoginOut does no local clearing. It asks MainActivity, through an Event, to log out.
        // Because this is get(0), the first case must post no Event.
        page("userLoginOut", "{}");
        assertEquals("USER_LOGIN_OUT", events.get(0).getName());
        assertEquals(MainActivity.class, events.get(0).getTo());
        assertTrue(swv.isFinishing());
    }

    @Test
    public void gpsSendsTheConvertedFixLater() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        // Permission alone is not enough: with no location fix, nothing is sent even after a
        // second.
        page("gps", "{}");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(lastJs());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
        page("gps", "{}");
        // Once a fix exists, the reply still waits 500 ms before it is sent.
        assertNull(lastJs());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        LatLng c = CoordinateConverter.convert(31.23, 121.47);
        // The raw fix is not sent; the page receives it converted by CoordinateConverter,
        // longitude first.
        assertEquals("{\"longitude\":" + c.longitude + ",\"latitude\":" + c.latitude + "}", sentText("appGps"));
    }

    @Test
    public void cameraCaptureComesBackAsTrendData() throws Exception {
        start();
        page("addtrend", "{\"type\":\"camera\"}");
        ShadowActivity.IntentForResult camera = shadowOf(swv).getNextStartedActivityForResult();
        // The camera request uses code 100. It passes three separate file paths, all in the temp
        // storage directory.
        assertEquals(100, camera.requestCode);
        assertEquals(CameraCaptureActivity.class.getName(), camera.intent.getComponent().getClassName());
        String video = camera.intent.getStringExtra("videoPath");
        String image = camera.intent.getStringExtra("imagePath");
        String cover = camera.intent.getStringExtra("coverPath");
        String temp = StorageUtil.getDirectoryByDirType(StorageType.TYPE_TEMP);
        assertTrue(video.startsWith(temp) && image.startsWith(temp) && cover.startsWith(temp));
        assertEquals(3, new HashSet<>(Arrays.asList(video, image, cover)).size());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The capture screen is run for real with camera permission. A 4×4 bitmap is fed back to
        // its camera request, and the screen writes the cover file and returns 1001.
        CameraCaptureActivity capture = Robolectric.buildActivity(CameraCaptureActivity.class, camera.intent).setup().get();
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertEquals(1001, shadowOf(capture).getResultCode());
        assertTrue(new File(cover).length() > 0);
        // Result 1001 is reported to the page as a photo, using the cover path.
        shadowOf(swv).receiveResult(camera.intent, 1001, null);
        assertEquals("{\"eventType\":\"photo\",\"list\":[{\"path\":\"" + cover + "\"}]}", sentText("appTrendData"));
        // Result 1002 is reported as a video: the image path goes into path and the video file
        // into videopath.
        swv.onActivityResult(100, 1002, null);
        assertEquals("{\"eventType\":\"video\",\"list\":[{\"path\":\"" + image + "\",\"videopath\":\"" + video + "\"}]}",
                sentText("appTrendData"));
    }

    @Test
    public void pickedMediaComeBackAsTrendData() throws Exception {
        start();
        page("addtrend", "{\"type\":\"image\"}");
        ShadowActivity.IntentForResult pick = shadowOf(swv).getNextStartedActivityForResult();
        // The picker is opened with request code 200 and mode 101. Selection is limited to 9 items
        // of at most 12582912 bytes, which is 12 × 1024 × 1024.
        assertEquals(200, pick.requestCode);
        assertEquals(PickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(101, pick.intent.getIntExtra("select_mode", 0));
        assertEquals(12582912L, pick.intent.getLongExtra("max_select_size", 0));
        assertEquals(9, pick.intent.getIntExtra("max_select_count", 0));

        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pick.intent).setup().get();
        Uri a = Uri.parse("content://docs/a.jpg"), b = Uri.parse("content://docs/b.jpg");
        // The two content URIs hold 1 and 2 bytes, so the file sizes show that each item was
        // copied to its own local file, in pick order.
        shadowOf(app.getContentResolver()).registerInputStream(a, new ByteArrayInputStream(new byte[]{1}));
        shadowOf(app.getContentResolver()).registerInputStream(b, new ByteArrayInputStream(new byte[]{2, 2}));
        ClipData clip = ClipData.newRawUri(null, a);
        clip.addItem(new ClipData.Item(b));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // The picker returns 2001 for images, and the page then gets the local copies' paths.
        assertEquals(2001, shadowOf(picker).getResultCode());
        shadowOf(swv).receiveResult(pick.intent, 2001, shadowOf(picker).getResultIntent());
        JSONArray list = sent("appTrendData").getJSONArray("list");
        assertEquals(1, new File(list.getJSONObject(0).getString("path")).length());
        assertEquals(2, new File(list.getJSONObject(1).getString("path")).length());

        ArrayList<Media> media = new ArrayList<>(Arrays.asList(new Media("/v.mp4"), new Media("/v.jpg")));
        // Result 2002 is read from select_result. The .jpg entry becomes path and the .mp4 entry
        // becomes videopath.
        swv.onActivityResult(200, 2002, new Intent().putParcelableArrayListExtra("select_result", media));
        assertEquals("{\"eventType\":\"video\",\"list\":[{\"path\":\"/v.jpg\",\"videopath\":\"/v.mp4\"}]}", sentText("appTrendData"));
    }

    @Test
    public void cleanCacheEmptiesCacheTempAndData() throws Exception {
        start();
        // One file goes in each place cleanCache must empty: the cache dir, temp storage, the
        // external cache dir and the external files dir.
        File[] files = {new File(app.getCacheDir(), "c"), new File(StorageUtil.getWritePath(app, "t", StorageType.TYPE_TEMP)),
                new File(app.getExternalCacheDir(), "e"), new File(app.getExternalFilesDir(null), "f")};
        for (File file : files) {
            assertTrue(file.createNewFile());
        }
        page("cleanCache", "{}");
        for (File file : files) {
            assertFalse(file.getPath(), file.exists());
        }
    }

    @Test
    public void pageEventsOpenTheirScreens() {
        start();
        // skillperfect opens the skill form for editing. Its cid and id become categoryid and id,
        // and the modification extra is set.
        page("addInfo", "{\"type\":\"skillperfect\",\"data\":{\"cid\":\"3\",\"id\":\"8\"}}");
        Intent perfect = next(SkillInfoActivity.class);
        assertEquals("3", perfect.getStringExtra("categoryid"));
        assertEquals("8", perfect.getStringExtra("id"));
        assertEquals("modification", perfect.getStringExtra("modification"));
        String skill = app.getString(R.string.publish_skill);
        page("addInfo", "{\"type\":\"skilladd\"}");
        // skilladd and openskill open the category grid for skills, and openrequire opens it for
        // needs.
        assertEquals(skill, next(CategoryActivity.class).getStringExtra("type"));
        page("openskill", "{}");
        assertEquals(skill, next(CategoryActivity.class).getStringExtra("type"));
        page("openrequire", "{}");
        assertEquals(app.getString(R.string.publish_need), next(CategoryActivity.class).getStringExtra("type"));
        page("releaseSkillAdd", "{\"catgoryId\":\"5\"}");
        assertEquals("5", next(SkillInfoActivity.class).getStringExtra("categoryid"));
        // A numeric userid arrives at UserCenterActivity as the string "42".
        page("openmember", "{\"userid\":42}");
        assertEquals("42", next(UserCenterActivity.class).getStringExtra("userId"));
    }

    @Test
    public void topupPriceAndRefundEventsClose() {
        start();
        // The page stays open when name is false. When name is true, TOP_SUCCESS is posted and the
        // page closes.
        page("topupSuccess", "{\"name\":false}");
        assertFalse(swv.isFinishing());
        page("topupSuccess", "{\"name\":true}");
        assertTrue(swv.isFinishing());
        assertEquals("TOP_SUCCESS", events.get(0).getName());
        // Each of these events closes a freshly started screen.
        for (String name : new String[]{"setprice", "getprice", "getrefund"}) {
            start();
            page(name, "{}");
            assertTrue(name, swv.isFinishing());
        }
    }

    @Test
    public void openmessagewithnameReplacesTheOpenChat() {
        Activity old = Robolectric.buildActivity(MessageActivity.class, new Intent().putExtra("account", "a0")).setup().get();
        start();
        // An open chat screen is finished before the new one starts. The chat parameters stored
        // for the account keep accid and orderNo but not nickname.
        page("openmessagewithname", "{\"accid\":\"a1\",\"nickname\":\"Amy\",\"orderNo\":\"9\"}");
        assertTrue(old.isFinishing());
        Intent chat = next(MessageActivity.class);
        assertEquals("a1", chat.getStringExtra("account"));
        assertEquals("Amy", chat.getStringExtra("nickname"));
        assertEquals("{\"accid\":\"a1\",\"orderNo\":\"9\"}", ChatParamInfoManager.getInstance()
                .query(ChatParamInfoDao.Properties.Account.eq("a1")).getParam());
        // Without a nickname no chat is opened; a toast is shown instead.
        page("openmessagewithname", "{\"accid\":\"a1\"}");
        assertEquals("无法和该用户聊天", ShadowToast.getTextOfLatestToast());
        // opentalk always opens one fixed account under a fixed nickname.
        page("opentalk", "{}");
        chat = next(MessageActivity.class);
        assertEquals("5a6004fde4b0d3cae938dcad", chat.getStringExtra("account"));
        assertEquals("示例客服", chat.getStringExtra("nickname"));
    }

    private static String warn() {
        // Reads the live setting from NIMClient and the saved one from NotificationPreferences as
        // "ring vibrate ring vibrate", so one string shows whether both agree.
        StatusBarNotificationConfig live = NIMClient.getStatusBarNotificationConfig();
        StatusBarNotificationConfig saved = NotificationPreferences.getStatusBarConfig();
        return live.ring + " " + live.vibrate + " " + saved.ring + " " + saved.vibrate;
    }

    @Test
    public void setMsgWarnKeepsVibrateAndRingExclusive() {
        start();
        // Turning one mode on turns the other off, and the live and saved configs are updated
        // together. Turning vibrate off leaves both off.
        page("setMsgWarn", "{\"name\":\"ring\",\"value\":1}");
        assertEquals("true false true false", warn());
        page("setMsgWarn", "{\"name\":\"vibrate\",\"value\":1}");
        assertEquals("false true false true", warn());
        page("setMsgWarn", "{\"name\":\"vibrate\",\"value\":0}");
        assertEquals("false false false false", warn());
    }

    @Test
    public void versionAndGuidAnswerHalfASecondLater() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.3.1";
        start();
        page("setversion", "{}");
        // Each answer is posted 500 ms after the request, so the looper is advanced by that much
        // before reading it.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("2.3.1", sent("getversion").getString("version"));
        page("setappguid", "{}");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(AppConfig.APP_GUID, sent("getappguid").getString("appguid"));
    }

    @Test
    public void setDateSendsTheChosenDate() throws Exception {
        start();
        page("setDate", "{\"param\":{\"date\":\"2020-02-29\"}}");
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker shown = dialog.getDatePicker();
        // The dialog opens on the page's date. DatePicker counts months from zero, so the shown
        // month is one lower than in the text.
        assertEquals("2020 1 29", shown.getYear() + " " + shown.getMonth() + " " + shown.getDayOfMonth());
        dialog.updateDate(2021, 0, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The chosen date is sent back zero-padded with a one-based month: month index 0 becomes
        // 01 and day 5 becomes 05.
        assertEquals("2021-01-05", sent("getDate").getString("date"));
    }

    /**
     * Stands in for the SMS content provider. Every query returns a single row from newest, with
     * the columns _id and body.
     */
    public static class Sms extends ContentProvider {
        static Object[] newest;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "body"});
            cursor.addRow(newest);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void smsCodeListenerSendsCodes() throws Exception {
        Robolectric.setupContentProvider(Sms.class, "sms");
        Uri sms = Uri.parse("content://sms/");
        start();
        page("registerSMSCodeListener", "{}");
        Sms.newest = new Object[]{1, "【示例】验证码 482913，5分钟内有效"};
        // A change under the inbox makes the listener query the newest message and send the page
        // the code taken from its body.
        app.getContentResolver().notifyChange(Uri.withAppendedPath(sms, "inbox"), null);
        ShadowLooper.idleMainLooper();
        assertEquals("482913", sent("getSMSCode").getString("code"));

        page("unregisterSMSCodeListener", "{}");
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(sms).isEmpty());
        // Registering twice still leaves a single observer.
        page("registerSMSCodeListener", "{}");
        page("registerSMSCodeListener", "{}");
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(sms).size());
        // Destroying the activity also removes the observer.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(sms).isEmpty());
    }

    @Test
    public void setVerifyForwardsTheServersCheckOfTheSignedJson() throws Exception {
        // Sends a real signed request to a local BackendServer and checks that its verdict,
        // signStatus 1, reaches the page.
        BackendServer backend = BackendServer.start();
        System.setProperty("norrador.api", backend.root());
        start();
        page("setVerify", "{\"token\":\"d1\"}");
        TestSupport.waitFor(() -> lastJs() != null);
        assertEquals(1, sent("getVerify").getJSONObject("data").getInt("signStatus"));

        backend.stop();
        // Once the server is stopped, the failure reaches the page as ret "403" with a network
        // error message.
        page("setVerify", "{\"token\":\"d1\"}");
        TestSupport.waitFor(() -> lastJs().contains("403"));
        assertEquals("{\"ret\":\"403\",\"msg\":\"网络异常，请检查网络连接！\"}", sent("getVerify").toString());
    }

    @Test
    public void nochannelPostsSessionAndToastsReply() throws Exception {
        String reply = "{\"ret\":\"0\",\"msg\":\"done\"}";
        serve(new MockResponse().setBody(reply));
        start();
        // An empty sessionid makes no request, so only the second event reaches the server.
        page("nochannel", "{\"sessionid\":\"\"}");
        page("nochannel", "{\"sessionid\":\"s9\"}");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(reply, ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getRequestCount());
        RecordedRequest request = server.takeRequest();
        // The session and channel go in a form body. The server's reply text is shown unchanged as
        // a toast.
        assertEquals("/user/updateChannel.do?", request.getPath());
        assertEquals("sessionid=s9&channel=" + AppConfig.getChannel(app), request.getBody().readUtf8());
    }
}
