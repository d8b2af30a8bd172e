package cn.norrador.app.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrador.app.AppConfig;
import cn.norrador.app.FakeApi;
import cn.norrador.app.MainApp;
import cn.norrador.app.R;
import cn.norrador.app.TestSupport;
import cn.norrador.app.main.MainActivity;
import cn.norrador.app.util.AccountUtil;

import com.andview.refreshview.XRefreshView;
import com.netease.nim.uikit.event.Event;
import com.netease.nim.uikit.event.EventBusUtil;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    @Rule
    public final FakeApi api = new FakeApi(path -> "{ret:'000',msg:'',data:" + (path.contains("BaseUserInfo")
            ? "{nickname:'小林',fensinum:'12',integral:'340',dianzannum:'56',avatar:'',userauthpic:['a','b']}"
            : path.contains("Balance") ? "{balance:'12.5',cashbalance:'3'}"
            : path.contains("OrderNum") ? "{ingnum:'2',ingcommentnum:'0'}"
            : path.contains("Album") ? "{recordCount:'3',recordList:[{type:'0',picture:'u1,u2'},"
            + "{type:'1',picture:'{\"picture\":\"u3\"}'},{type:'0',picture:'u4,u5'}]}"
            : path.contains("SkillNum") ? "{closenum:'0',successnum:'0',ingnum:'1',failnum:'2'}" : "null") + "}");
    private MainActivity main;

    private void open(boolean loggedIn) {
        if (loggedIn) {
            AccountUtil.saveUserId("10001");
            AccountUtil.saveSessionId("S10001");
        }
        AppConfig.init(MainApp.getInstance());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void waitForLoad() {
        TestSupport.waitFor(() -> api.count("/user/") == 5 && main.findViewById(R.id.fragment_user_order_ing_num_layout)
                .getVisibility() == View.VISIBLE && text(R.id.fragment_user_skill_num).length() > 0
                && text(R.id.fragment_user_wallet).equals("15.50") && text(R.id.fragment_user_my_dynamic_num).equals("3")
                && text(R.id.fragment_user_nickname_text).equals("小林"));
    }

    @Test
    public void loggedInPageShowsTheFiveReplies() {
        open(true);
        waitForLoad();
        assertEquals("12 340 56 3.00 2", text(R.id.fragment_user_fans_num_text) + " " + text(R.id.fragment_user_integral_num_text)
                + " " + text(R.id.fragment_user_like_num_text) + " " + text(R.id.fragment_user_income)
                + " " + text(R.id.fragment_user_order_ing_num));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fragment_user_order_ing_comment_num_layout).getVisibility());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.fragment_user_user_auth_layout)).getChildCount());
        // four of the five pictures, then the add tile
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.fragment_user_my_dynamic_layout)).getChildCount());
        assertEquals("你还没有发布过技能，1个审核中，2个待完善", text(R.id.fragment_user_skill_num));
        assertEquals(5, api.count("sessionid=S10001"));
        assertEquals(1, api.count("fuserid=10001&pageNum=1"));

        // a reply meant for another receiver is ignored
        EventBusUtil.sendEvent(new Event<>("GET_USER_BASE_INFO", MainActivity.class, null));
        EventBusUtil.sendEvent(new Event<>("GET_USER_SKILL_NUM", MainActivity.class, null));
        ShadowLooper.idleMainLooper();
        assertEquals("你还没有发布过技能，1个审核中，2个待完善", text(R.id.fragment_user_skill_num));

        main.findViewById(R.id.fragment_user_scroll_view).scrollTo(0, 60);
        assertEquals(0.5f, main.findViewById(R.id.fragment_user_title_text).getAlpha(), 0.01f);
    }

    @Test
    public void pullToRefreshReloadsAndEnds() {
        open(true);
        waitForLoad();
        XRefreshView refresh = main.findViewById(R.id.fragment_user_refresh_view);
        int[][] gesture = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}};
        for (int[] e : gesture) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
        }
        assertTrue(refresh.mPullRefreshing);
        TestSupport.waitFor(() -> !refresh.mPullRefreshing);
        assertEquals(9, api.count("/user/"));
    }

    @Test
    public void notLoggedInRequestsNothingUntilLogin() throws Exception {
        open(false);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, api.requests.size());
        AccountUtil.saveSessionId("S10001");
        AccountUtil.saveUserId("10001");
        EventBusUtil.sendEvent(new Event("USER_LOGIN_IN"));
        waitForLoad();
    }

    @Test
    public void entriesOpenTheirPages() {
        open(true);
        // id (after fragment_user_), page, params, tracked event
        String links = "fans_num_layout u_fans - -,integral_num_layout helpview pid=20 -,like_num_layout u_zanwo - -,"
                + "wallet_layout u_account - account,income_layout u_bill jump=3 -,recharge_layout topup - -,"
                + "put_forward_layout u_cash - -,order_all_layout require jump=0 -,order_ing_layout require jump=1 -,"
                + "order_ing_comment_layout require jump=3 -,order_end_layout require jump=4 -,layout3 u_trends userid=10001 -,"
                + "portrait u_set - userinfo,skill_manage_layout u_skill_list - -,my_auth_layout u_authentication - -,"
                + "coupon_layout helpview pid=29 -,upgrade_vip_layout activity pid=5&tit=VIP会员特权 updatevip,"
                + "get_money_strategy_layout helpview pid=9 learning,inviting_friends_layout helpview pid=27 -,"
                + "normal_question_layout helpview pid=4&tit=常见问题 question,question_feedback_layout suggest tit=问题反馈 feedback";
        for (String link : links.split(",")) {
            String[] f = link.split(" ");
            main.findViewById(main.getResources().getIdentifier("fragment_user_" + f[0], "id", main.getPackageName())).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(link, AppConfig.H5_BASE_URL + "widget/html/" + f[1] + ".html", intent.getStringExtra("startUrl"));
            for (String param : f[2].split("&")) {
                if (param.contains("=")) {
                    assertEquals(link, param.split("=")[1], intent.getStringExtra(param.split("=")[0]));
                }
            }
            if (!f[3].equals("-")) {
                TestSupport.waitFor(() -> api.count("buryingPoint") > 0 && api.count("eventid=" + f[3]) == 1);
            }
        }
        assertEquals(6, api.count("buryingPoint"));
        main.findViewById(R.id.fragment_user_setting_layout).performClick();
        assertEquals(1001, shadowOf(main).getNextStartedActivityForResult().requestCode);
        main.findViewById(R.id.fragment_user_portrait).performLongClick();
        assertEquals("S10001", ShadowToast.getTextOfLatestToast());
    }
}
