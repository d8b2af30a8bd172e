package cn.norrador.app.publish.yueta;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrador.app.MainApp;
import cn.norrador.app.R;
import cn.norrador.app.TestSupport;
import cn.norrador.app.chat.MessageActivity;
import cn.norrador.app.publish.PublishServer;
import cn.norrador.app.publish.require.RequireContract;
import cn.norrador.app.publish.view.EarnestMoneyLayout;
import cn.norrador.app.radar.ScanRadarActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YueTaActivityTest {
    static final String ATTRS = "{'ret':'000','data':{'userlist':[{'nickname':'Mei'}],'attrs':[{'title':'Earnest','type':'earnest','values':["
            + "{'name':'earnest','value':'0','checked':true},{'name':'earnest','value':'50','checked':false}]},{'title':'Way','values':["
            + "{'name':'type','value':'2','text':'Alone','checked':true},{'name':'type','value':'3','text':'Together','checked':false}]}]}}";
    @Rule
    public final PublishServer server = new PublishServer();
    private YueTaActivity activity;
    private ViewGroup details;

    @Before
    public void setUp() {
        server.replies.put("getCategoryNeedAttr.do", ATTRS);
        server.replies.put("getPrompt.do", "{'':'000','data':{'txt':'Refunded after meeting'}}");
        server.replies.put("saveNeed.do", "{'ret':'000','msg':'ok','data':{'needid':88}}");
        server.replies.put("getSkillOrderIM.do", "{'ret':'000','data':{'accid':'acc9','needid':'88'}}");
        MainApp.getInstance().setUserid("me");
        activity = Robolectric.buildActivity(YueTaActivity.class, new Intent().putExtra("userId", "u9")).setup().get();
        details = activity.findViewById(R.id.ll_need_details);
        TestSupport.waitFor(() -> details.getChildCount() == 4 && server.count("getPrompt.do") == 1);
    }

    private Intent started() {
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheDateFormAndPublishesToTheUser() throws Exception {
        assertEquals("约TA", ((TextView) activity.findViewById(R.id.tv_header_publish_title)).getText().toString());
        assertEquals("Refunded after meeting", ((TextView) activity.findViewById(R.id.tv_scroll_notice_content)).getText().toString());
        assertTrue(details.getChildAt(1) instanceof EarnestMoneyLayout);
        Map<String, String> asked = server.form("getCategoryNeedAttr.do");
        assertEquals("u9", asked.get("userids"));
        assertEquals("0", asked.get("categoryid"));
        assertEquals("30.5,114.3", asked.get("location"));

        activity.findViewById(R.id.tv_form_publish).performClick();
        Intent radar = started();
        assertEquals(ScanRadarActivity.class.getName(), radar.getComponent().getClassName());
        assertEquals("88", radar.getStringExtra("needid"));
        Map<String, String> sent = server.form("saveNeed.do");
        assertEquals("u9", sent.get("userids"));
        assertEquals("2", sent.get("type"));
        assertEquals("0", sent.get("earnest"));
        TestSupport.waitFor(() -> server.count("commit.do") == 1);
        assertEquals("singlemeet", server.form("commit.do").get("eventid"));

        ((ViewGroup) details.getChildAt(3)).getChildAt(1).performClick();
        activity.findViewById(R.id.tv_form_publish).performClick();
        started();
        assertEquals("3", server.form("saveNeed.do").get("type"));
        TestSupport.waitFor(() -> server.count("commit.do") == 2);
        assertEquals("togethermeet", server.form("commit.do").get("eventid"));
    }

    /** Loads the attributes with the reply (null: none); gives the callbacks made. */
    private List<String> load(NeedPublishPresenter presenter, String reply) {
        server.replies.put("getCategoryNeedAttr.do", reply);
        List<String> calls = new ArrayList<>();
        presenter.loadCategoryAttrs("u9", "0", new RequireContract.AttrCallback() {
            public void onFailure(String msg) {
                calls.add("failure");
            }

            public void onFinish() {
                calls.add("finish");
            }

            public void onAttrResult(JSONObject data) {
                calls.add("attrs");
            }
        });
        TestSupport.waitFor(() -> !calls.isEmpty());
        return calls;
    }

    @Test
    public void skillChatOpensWithTheKeptNickname() throws Exception {
        NeedPublishPresenter presenter = new NeedPublishPresenter(activity);
        assertEquals("[finish, attrs]", load(presenter, ATTRS).toString());
        presenter.openSkillChat("88", "s5");
        Intent chat = started();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("acc9", chat.getStringExtra("account"));
        assertEquals("Mei", chat.getStringExtra("nickname"));
        assertEquals("s5", server.form("getSkillOrderIM.do").get("skillid"));

        assertEquals("[finish, failure]", load(presenter, "{'ret':'000','data':{'userlist':[]}}").toString());
        assertEquals("[finish]", load(presenter, "{'ret':'1'}").toString());
        assertEquals("[failure]", load(presenter, null).toString());
    }
}
