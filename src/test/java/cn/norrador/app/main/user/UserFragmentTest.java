/*
 * Robolectric tests of the user tab inside MainActivity against a FakeApi whose replies are
 * lenient JSON (unquoted keys, single quotes) chosen by path fragment, with noInfo switching the
 * base-info reply to null data. The first test checks that nothing is requested before login, that
 * a login event loads and renders the replies, that receiver-targeted events apply only to the
 * fragment, that scrolling fades the title, and that pull-to-refresh reloads. The second clicks
 * each entry and checks the started web page, its extras and tracked event, then the settings
 * result and the logout event.
 */
package cn.norrador.app.main.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrador.app.AppConfig;
import cn.norrador.app.FakeApi;
import cn.norrador.app.MainApp;
import cn.norrador.app.TestSupport;
import cn.norrador.app.dto.GetUserSkillNumDto;
import cn.norrador.app.main.MainActivity;
import cn.norrador.app.util.AccountUtil;

import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.netease.nim.uikit.event.Event;
import com.netease.nim.uikit.event.EventBusUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    /**
     * Read at request time; set after the first pull.
     */
    private boolean noInfo;
    /**
     * Order matters: "BaseUserInfo" is tested first; unmatched paths get null data.
     */
    @Rule
    public final FakeApi api = new FakeApi(path -> "{ret:'000',msg:'',data:" + (path.contains("BaseUserInfo")
            ? noInfo ? "null" : "{nickname:'小林',fensinum:'12',integral:'340',dianzannum:'56',avatar:'',userauthpic:['a','b']}"
            : path.contains("Balance") ? "{balance:'12.5',cashbalance:'3'}"
            : path.contains("OrderNum") ? "{ingnum:'2',ingcommentnum:'0'}"
            : path.contains("Album") ? "{recordCount:'3',recordList:[{type:'0',picture:'u1,u2'},"
            + "{type:'1',picture:'{\"picture\":\"u3\"}'},{type:'0',picture:'u4,u5'}]}"
            : path.contains("SkillNum") ? "{closenum:'0',successnum:'0',ingnum:'1',failnum:'2'}" : "null") + "}");
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @After
    public void tearDown() {
        controller.destroy(); // leaves no subscriber on the shared EventBus
    }

    /**
     * These ids reappear in request strings: sessionid=S10001 and fuserid=10001.
     */
    private static void login() {
        AccountUtil.saveUserId("10001");
        AccountUtil.saveSessionId("S10001");
    }

    private void open() {
        AppConfig.init(MainApp.getInstance());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** The view fragment_user_{name}. */
    private <V extends View> V v(String name) {
        // Resolves the id by name at run time; an unknown name gives id 0 and a null view.
        return main.findViewById(main.getResources().getIdentifier("fragment_user_" + name, "id", main.getPackageName()));
    }

    private String t(String name) {
        return ((TextView) v(name)).getText().toString();
    }

    @Test
    public void loginLoadsTheFiveRepliesAndPullRefreshesThem() throws Exception {
        open();
        // Time for any request that might go out without login; none must arrive.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, api.requests.size());
        login();
        EventBusUtil.sendEvent(new Event("USER_LOGIN_IN"));
        // Expected wallet 15.50 is balance 12.5 plus cashbalance 3; income 3.00 is cashbalance
        // alone.
        TestSupport.waitFor(() -> v("order_ing_num_layout").getVisibility() == View.VISIBLE
                && t("skill_num").length() > 0 && t("wallet").equals("15.50") && t("my_dynamic_num").equals("3")
                && t("nickname_text").equals("小林"));
        assertEquals("12 340 56 3.00 2", t("fans_num_text") + " " + t("integral_num_text") + " "
                + t("like_num_text") + " " + t("income") + " " + t("order_ing_num"));
        // ingcommentnum 0 hides the layout but keeps its space.
        assertEquals(View.INVISIBLE, v("order_ing_comment_num_layout").getVisibility());
        // One child per auth picture, two in the reply.
        assertEquals(2, this.<ViewGroup>v("user_auth_layout").getChildCount());
        // 4 pictures + the add tile
        assertEquals(5, this.<ViewGroup>v("my_dynamic_layout").getChildCount());
        // Built from ingnum 1 and failnum 2 with no successes.
        assertEquals("你还没有发布过技能，1个审核中，2个待完善", t("skill_num"));
        // Five reply requests carry the session id, one the first album page; six in all.
        assertEquals(6, api.count("sessionid=S10001") + api.count("fuserid=10001&pageNum=1"));

        // replies meant for another receiver are ignored
        GetUserSkillNumDto other = new Gson().fromJson("{closenum:'0',successnum:'9',ingnum:'0',failnum:'0'}", GetUserSkillNumDto.class);
        // Targeted at MainActivity, so the fragment must ignore it; the UserFragment-targeted copy
        // with successnum 9 changes the text.
        EventBusUtil.sendEvent(new Event<>("GET_USER_SKILL_NUM", MainActivity.class, other));
        ShadowLooper.idleMainLooper();
        assertEquals("你还没有发布过技能，1个审核中，2个待完善", t("skill_num"));
        EventBusUtil.sendEvent(new Event<>("GET_USER_SKILL_NUM", UserFragment.class, other));
        ShadowLooper.idleMainLooper();
        assertEquals("9个正在接单", t("skill_num"));

        v("scroll_view").scrollTo(0, 60);
        // 60 px of scroll is expected to give half opacity.
        assertEquals(0.5f, v("title_text").getAlpha(), 0.01f);
        // Back to the top so the pull gesture can start.
        v("scroll_view").scrollTo(0, 0);

        XRefreshView refresh = v("refresh_view");
        for (int pull = 0; pull < 2; pull++, noInfo = true) { // then an info reply without data: ends too
            // Action codes 0 down, 2 move, 1 up at x 100, pulling from y 10 to 400.
            for (int[] e : new int[][]{{0, 10}, {2, 60}, {2, 400}, {1, 400}}) { // down, move, move, up
                refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
            }
            // Reads the view's field directly to see the refresh start and end.
            assertTrue(refresh.mPullRefreshing);
            TestSupport.waitFor(() -> !refresh.mPullRefreshing);
        }
        // 13 = 5 at login plus 4 for each of the two pulls.
        TestSupport.waitFor(() -> api.count("/user/") == 13); // each pull asks for the four again
    }

    @Test
    public void entriesOpenTheirPages() {
        login();
        open();
        // id after fragment_user_, page, params, tracked event
        String links = "fans_num_layout u_fans - -,integral_num_layout helpview pid=20 -,like_num_layout u_zanwo - -,"
                + "wallet_layout u_account - account,income_layout u_bill jump=3 -,recharge_layout topup - -,"
                + "put_forward_layout u_cash - -,order_all_layout require jump=0 -,order_ing_layout require jump=1 -,"
                + "order_ing_comment_layout require jump=3 -,order_end_layout require jump=4 -,layout3 u_trends userid=10001 -,"
                + "portrait u_set - userinfo,skill_manage_layout u_skill_list - -,my_auth_layout u_authentication - -,"
                + "coupon_layout helpview pid=29 -,upgrade_vip_layout activity pid=5&tit=VIP会员特权 updatevip,"
                + "get_money_strategy_layout helpview pid=9 learning,inviting_friends_layout helpview pid=27 -,"
                + "normal_question_layout helpview pid=4&tit=常见问题 question,question_feedback_layout suggest tit=问题反馈 feedback";
        // Each entry: click, expect the page URL, each key=value as a string extra, and, unless
        // "-", exactly one tracked event with that id.
        for (String link : links.split(",")) {
            String[] f = link.split(" ");
            v(f[0]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(link, AppConfig.H5_BASE_URL + "widget/html/" + f[1] + ".html", intent.getStringExtra("startUrl"));
            for (String param : f[2].split("&")) {
                if (param.contains("=")) {
                    assertEquals(link, param.split("=")[1], intent.getStringExtra(param.split("=")[0]));
                }
            }
            TestSupport.waitFor(() -> f[3].equals("-") || api.count("eventid=" + f[3]) == 1);
        }
        // The long press shows a toast.
        v("portrait").performLongClick();
        assertNotEquals("S10001", ShadowToast.getTextOfLatestToast()); // no session id on screen

        // Settings opens for a result with request code 1001.
        v("setting_layout").performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, settings.requestCode);
        // logout in settings (result 2001) or the web pages: account forgotten, login opens
        shadowOf(main).receiveResult(settings.intent, 2001, null);
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("startUrl").endsWith("login.html"));
        // Logged in again so the logout event has an account to forget.
        login();
        EventBusUtil.sendEvent(new Event("USER_LOGIN_OUT", MainActivity.class, null));
        assertEquals("", AccountUtil.getUserId());
        assertFalse(MainApp.getInstance().isUserLogin());
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("startUrl").endsWith("login.html"));
    }
}
