package cn.norrador.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.norrador.app.AppConfig;
import cn.norrador.app.MainApp;
import cn.norrador.app.R;
import cn.norrador.app.util.AccountUtil;

import com.netease.nim.uikit.event.Event;
import com.netease.nim.uikit.event.EventBusUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startWithAdOpensTheAdAfterTheMainScreen() {
        Activity host = Robolectric.setupActivity(Activity.class);
        MainActivity.startWithAd(host, null, "{\"adsort\":\"1\",\"adurl\":\"https://img.example/ad.png\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("https://img.example/ad.png", shadowOf(main).getNextStartedActivity().getStringExtra("startUrl"));
    }

    @Test
    public void logoutFromTheWebPagesForgetsTheAccountAndShowsLogin() {
        for (int way = 0; way < 2; way++) {
            AccountUtil.saveUserId("10001");
            AccountUtil.saveSessionId("S10001");
            MainApp.getInstance().setUserLogin(true);
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            if (way == 0) {
                EventBusUtil.sendEvent(new Event("USER_LOGIN_OUT", MainActivity.class, null));
            } else {
                main.findViewById(R.id.fragment_user_setting_layout).performClick();
                shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 2001, null);
            }
            assertEquals("", AccountUtil.getUserId());
            assertFalse(MainApp.getInstance().isUserLogin());
            assertEquals(AppConfig.H5_BASE_URL + "widget/html/login.html",
                    shadowOf(main).getNextStartedActivity().getStringExtra("startUrl"));
        }
    }
}
