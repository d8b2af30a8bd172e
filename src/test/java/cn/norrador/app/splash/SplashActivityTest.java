/*
 * Tests the splash screen, which sits in front of MainActivity. It covers the first-run guide, the
 * cached full-screen image or video ad with its countdown, the ad list download, and launches from
 * IM notifications. The FakeApi rule serves the ads field for any path containing firstScreenAD
 * and "x" for anything else. It also counts requests by path. launch() sets the static firstLaunch
 * flag to choose between a new process and a relaunch. withAds() marks the guide as seen and
 * caches ad cards in prefs before launching. next() and main() follow the chain on to MainActivity
 * and whatever that screen starts.
 */
package cn.norrador.app.splash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import cn.norrador.app.FakeApi;
import cn.norrador.app.MainApp;
import cn.norrador.app.R;
import cn.norrador.app.TestSupport;
import cn.norrador.app.main.MainActivity;
import cn.norrador.app.main.user.UserFragment;
import cn.norrador.app.util.AccountUtil;
import cn.norrador.app.util.PrefsUtil;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Mutable per test, so a test can change what the ad list endpoint returns between launches.
     */
    private String ads = "{ret:'000',data:[]}";
    @Rule
    public final FakeApi api = new FakeApi(path -> path.contains("firstScreenAD") ? ads : "x");
    private final MainApp app = MainApp.getInstance();

    private SplashActivity launch(boolean newProcess, Intent... intent) throws Exception {
        // firstLaunch is static, so it carries over between activity instances in one test. It is
        // set by reflection before each build.
        java.lang.reflect.Field first = SplashActivity.class.getDeclaredField("firstLaunch");
        first.setAccessible(true);
        first.set(null, newProcess);
        // With no intent given, the builder receives null, as for a plain launch.
        return Robolectric.buildActivity(SplashActivity.class, intent.length > 0 ? intent[0] : null).setup().get();
    }

    private SplashActivity withAds(String cards) throws Exception {
        // splash_first false skips the guide, so the cached ad path is taken.
        PrefsUtil.putBoolean(app, "splash_first", false);
        PrefsUtil.putString(app, "FirstScreenADList", cards);
        return launch(true);
    }

    private String card(String sort, String path) {
        // Each card carries a normal URL and a full-screen URL, which is the normal one with
        // "full" appended. For example, /ad.png gives .../ad.png and .../ad.pngfull.
        return "{\"adsort\":\"" + sort + "\",\"adurl\":\"" + api.url(path) + "\",\"adurlfull\":\"" + api.url(path) + "full\"}";
    }

    /** The intent the activity started, past the permission request. */
    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An intent without a component is taken as the permission request, and the next started
        // intent is read instead.
        intent = intent.getComponent() != null ? intent : shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Shows MainActivity (the user page) and returns what it started. */
    private static Intent main(Intent intent) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof UserFragment);
        main.destroy(); // leaves no subscriber on the shared EventBus
        // The started intent is read after destroy, which still works on the shadow of the
        // destroyed activity.
        return shadowOf(main.get()).getNextStartedActivity();
    }

    @Test
    public void firstRunGuideButtonOpensTheUserPage() throws Exception {
        // With firstLaunch true and no splash_first pref saved, the guide pager is shown.
        SplashActivity splash = launch(true);
        ((ViewPager) splash.findViewById(R.id.splash_guide_vp)).setCurrentItem(2); // the third guide page
        // the strip: three titles, the third marked
        ViewGroup titles = (ViewGroup) ((ViewGroup) ((ViewGroup) splash.findViewById(R.id.splash_guide_mi)).getChildAt(0)).getChildAt(0);
        // The guide's title strip has one title per page, and the current page's title turns
        // green.
        assertEquals(3, titles.getChildCount());
        assertEquals(Color.GREEN, ((TextView) titles.getChildAt(2)).getCurrentTextColor());
        splash.findViewById(R.id.splash_guide_view3_btn).performClick();
        // The last page's button finishes the splash and stores that the guide has been seen.
        assertTrue(splash.isFinishing());
        assertFalse(PrefsUtil.getBoolean(app, "splash_first", true));
        main(next(splash));
        // The splash also asks for three permissions at once.
        assertEquals(3, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void imageAdCountsDownFromThreeThenOpensMain() throws Exception {
        SplashActivity splash = withAds(card("1", "/ad.png"));
        TextView time = splash.findViewById(R.id.splash_advertisement_time);
        // The countdown shows 3 after 500 ms, then drops by one each second: 2 at 1500 ms, 1 at
        // 2500 ms and 0 at 3500 ms.
        for (String shown : new String[]{"3 跳过", "2 跳过", "1 跳过", "0 跳过"}) {
            ShadowLooper.idleMainLooper(shown.startsWith("3") ? 500 : 1000, TimeUnit.MILLISECONDS);
            assertEquals(shown, time.getText().toString());
        }
        // Reaching 0 does not yet close the splash. MainActivity starts one second later, at about
        // 4500 ms.
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        next(splash);
        // Only the card's normal image URL is fetched, never its full-screen variant.
        TestSupport.waitFor(() -> api.count("/ad.png ") == 1);
        assertEquals(0, api.count("/ad.pngfull"));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp") // twice as tall as wide: the full-screen URL
    public void videoAdPlaysThroughTheProxy() throws Exception {
        VideoView video = withAds(card("2", "/ad.mp4")).findViewById(R.id.splash_advertisement_video);
        // A card with adsort "2" shows the VideoView. On a screen twice as tall as it is wide, it
        // is given the full-screen URL.
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(api.url("/ad.mp4") + "full", shadowOf(video).getVideoURIString());
        // The fake API must receive exactly one request for the full-screen video.
        TestSupport.waitFor(() -> api.count("/ad.mp4full ") == 1);
    }

    @Test
    public void tapAdSkipAndBack() throws Exception {
        String card = card("1", "/ad.png");
        SplashActivity splash = withAds(card);
        // With no saved user, tapping the ad opens MainActivity without the ad card.
        splash.findViewById(R.id.splash_advertisement_image).performClick();
        assertFalse(next(splash).hasExtra("adsCard"));
        // Once a user id is saved, the tap passes the card on, and MainActivity then opens the
        // ad's own URL as startUrl.
        AccountUtil.saveUserId("10001");
        splash = withAds(card);
        splash.findViewById(R.id.splash_advertisement_image).performClick();
        // startWithAd: the user page, then the ad's page
        assertEquals(api.url("/ad.png").toString(), main(next(splash)).getStringExtra("startUrl"));

        splash = withAds(""); // nothing cached: no ad
        // With an empty cache no ad is bound, so the image has no click handler.
        assertFalse(splash.findViewById(R.id.splash_advertisement_image).hasOnClickListeners());
        // The skip area opens MainActivity straight away and finishes the splash.
        splash.findViewById(R.id.splash_advertisement_pass_layout).performClick();
        next(splash);
        assertTrue(splash.isFinishing());

        // Back on the splash is expected to exit the VM. The security manager turns that exit into
        // a SecurityException carrying "exit", so the test process survives and can assert it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
                if (perm.getName().startsWith("exitVM")) {
                    throw new SecurityException("exit");
                }
            }
        });
        try {
            withAds("").onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("back did not end the app");
        } catch (SecurityException e) {
            assertEquals("exit", e.getMessage());
        } finally {
            // Removed in finally so later tests do not run under the exit-blocking manager.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void adListIsFetchedCachedAndPreloaded() throws Exception {
        // A new launch downloads the list and then requests every card's normal and full URL, four
        // requests here for two cards.
        ads = "{ret:'000',data:[" + card("1", "/i") + "," + card("2", "/v") + "]}";
        launch(true);
        TestSupport.waitFor(() -> api.count("/i ") + api.count("/ifull ") + api.count("/v ") + api.count("/vfull ") == 4);
        String cached = PrefsUtil.getString(app, "FirstScreenADList");
        // The cache holds the cards in server order, joined by "&".
        assertEquals(card("1", "/i") + "&" + card("2", "/v"), cached);
        ads = null; // the server fails
        launch(true);
        // After the second list request has failed, the short sleep and the looper idle let any
        // reply handling finish. Only then is the cache checked to show it was left unchanged.
        TestSupport.waitFor(() -> api.count("firstScreenAD") == 2);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(cached, PrefsUtil.getString(app, "FirstScreenADList"));
    }

    @Test
    public void notificationLaunchOpensTheConversation() throws Exception {
        AccountUtil.saveUserId("10001"); // a signed-in user
        // launch(false, ...) acts as a relaunch in a running process, which is the path taken when
        // a notification is tapped.
        IMMessage message = MessageBuilder.createTextMessage("acc10002", SessionTypeEnum.P2P, "hi");
        Intent notify = new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", new ArrayList<>(Collections.singleton(message)));
        // One IM message in the notification extra makes MainActivity open the chat with that
        // message's account.
        assertEquals("acc10002", main(next(launch(false, notify))).getStringExtra("account")); // the chat
        // A direct jump flag with an account opens that chat the same way.
        Intent p2p = new Intent().putExtra("EXTRA_JUMP_P2P", true).putExtra("account", "acc10003");
        assertEquals("acc10003", main(next(launch(false, p2p))).getStringExtra("account"));
        // putExtra replaces the list, so the same intent now carries an empty one.
        notify.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", new ArrayList<>()); // empty: plain way in
        assertFalse(next(launch(false, notify)).hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT"));
        AccountUtil.saveUserId(""); // no saved user: plain way in
        assertFalse(next(launch(false, p2p)).hasExtra("account"));
    }
}
