package cn.norrador.app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private String ads = "{ret:'000',data:[]}";
    @Rule
    public final FakeApi api = new FakeApi(path -> path.contains("firstScreenAD") ? ads : "x");
    private final MainApp app = MainApp.getInstance();

    /** Starts SplashActivity; newProcess: as the first launch of the process. */
    private SplashActivity launch(boolean newProcess, Intent intent) throws Exception {
        java.lang.reflect.Field first = SplashActivity.class.getDeclaredField("firstLaunch");
        first.setAccessible(true);
        first.set(null, newProcess);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** A later run with these ad cards cached. */
    private SplashActivity withAds(String cards) throws Exception {
        PrefsUtil.putBoolean(app, "splash_first", false);
        PrefsUtil.putString(app, "FirstScreenADList", cards);
        return launch(true, null);
    }

    private String card(String sort, String path) {
        return "{\"adsort\":\"" + sort + "\",\"adurl\":\"" + api.url(path) + "\",\"adurlfull\":\"" + api.url(path + "full") + "\"}";
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void firstRunGuideButtonOpensTheUserPage() throws Exception {
        SplashActivity splash = launch(true, null);
        ViewPager pager = splash.findViewById(R.id.splash_guide_vp);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, ((android.view.ViewGroup) splash.findViewById(R.id.splash_guide_mi)).getChildCount());
        pager.setCurrentItem(2);
        splash.findViewById(R.id.splash_guide_view3_btn).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(PrefsUtil.getBoolean(app, "splash_first", true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(splash)).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof UserFragment);
        assertEquals(3, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void imageAdCountsDownFromThreeThenOpensMain() throws Exception {
        SplashActivity splash = withAds(card("1", "/ad.png"));
        TextView time = splash.findViewById(R.id.splash_advertisement_time);
        for (String shown : new String[]{"3 跳过", "2 跳过", "1 跳过", "0 跳过"}) {
            ShadowLooper.idleMainLooper(Duration.ofMillis(shown.startsWith("3") ? 500 : 1000));
            assertEquals(shown, time.getText().toString());
        }
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(Duration.ofSeconds(1));
        next(splash);
        TestSupport.waitFor(() -> api.count("/ad.png ") == 1);
        assertEquals(0, api.count("/ad.pngfull"));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp")
    public void tallScreenLoadsTheFullImage() throws Exception {
        withAds(card("1", "/ad.png"));
        TestSupport.waitFor(() -> api.count("/ad.pngfull ") == 1);
    }

    @Test
    public void videoAdPlaysThroughTheProxy() throws Exception {
        SplashActivity splash = withAds(card("2", "/ad.mp4"));
        View video = splash.findViewById(R.id.splash_advertisement_video);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(api.url("/ad.mp4"), shadowOf((android.widget.VideoView) video).getVideoURIString());
        TestSupport.waitFor(() -> api.count("/ad.mp4 ") == 1);
    }

    @Test
    public void tapAdSkipAndBack() throws Exception {
        String card = card("1", "/ad.png");
        SplashActivity splash = withAds(card);
        splash.findViewById(R.id.splash_advertisement_image).performClick();
        assertFalse(next(splash).hasExtra("adsCard"));
        AccountUtil.saveUserId("10001");
        splash = withAds(card);
        splash.findViewById(R.id.splash_advertisement_image).performClick();
        assertEquals(card, next(splash).getStringExtra("adsCard"));
        splash = withAds("");
        assertFalse(splash.findViewById(R.id.splash_advertisement_image).hasOnClickListeners());
        splash.findViewById(R.id.splash_advertisement_pass_layout).performClick();
        next(splash);
        assertTrue(splash.isFinishing());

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
            throw new AssertionError("back did not end the app");
        } catch (SecurityException e) {
            assertEquals("exit", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void adListIsFetchedCachedAndPreloaded() throws Exception {
        ads = "{ret:'000',data:[" + card("1", "/i") + "," + card("2", "/v") + "]}";
        launch(true, null);
        TestSupport.waitFor(() -> Arrays.asList("/i ", "/ifull ", "/v ", "/vfull ").stream().allMatch(p -> api.count(p) == 1));
        String cached = PrefsUtil.getString(app, "FirstScreenADList");
        assertEquals(card("1", "/i") + "&" + card("2", "/v"), cached);
        ads = null;
        launch(true, null);
        TestSupport.waitFor(() -> api.count("firstScreenAD") == 2);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(cached, PrefsUtil.getString(app, "FirstScreenADList"));
    }

    @Test
    public void notificationLaunchOpensTheConversation() throws Exception {
        IMMessage message = MessageBuilder.createTextMessage("acc10002", SessionTypeEnum.P2P, "hi");
        Intent notify = new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", new ArrayList<>(Arrays.asList(message)));
        Intent forwarded = next(launch(false, notify));
        assertEquals("acc10002", ((IMMessage) forwarded.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")).getSessionId());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, forwarded).setup().get();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertTrue(chat.toUri(0), chat.toUri(0).contains("acc10002"));

        Intent p2p = new Intent().putExtra("EXTRA_JUMP_P2P", true).putExtra("account", "acc10003");
        assertEquals("acc10003", next(launch(false, p2p)).getStringExtra("account"));
        AccountUtil.saveUserId("10001");
        assertFalse(next(launch(false, p2p)).hasExtra("account"));
    }
}
