/*
 * Robolectric tests for the need-publishing form and its YueTaActivity variant, each run against
 * the PublishServer rule. open supplies the prompt reply, builds the form with one extra and waits
 * for the attribute rows and the prompt text; openNeed adds a two-attribute reply for category 3,
 * and publish sets the saveNeed.do reply, taps publish and waits for a new toast. The tests cover
 * a successful publish that leads to the radar screen and a commit.do event, the low-balance
 * top-up dialog, the back and close buttons, the date form's earnest and type fields, and the
 * presenter's callbacks for attribute and chat replies.
 */
package cn.norrador.app.publish.require;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.norrador.app.AppConfig;
import cn.norrador.app.MainApp;
import cn.norrador.app.R;
import cn.norrador.app.TestSupport;
import cn.norrador.app.publish.PublishServer;
import cn.norrador.app.publish.dialog.TopupTipDialog;
import cn.norrador.app.publish.view.EarnestMoneyLayout;
import cn.norrador.app.publish.yueta.NeedPublishPresenter;
import cn.norrador.app.publish.yueta.YueTaActivity;
import cn.norrador.app.radar.ScanRadarActivity;

import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The need form and the date-her form (YueTaActivity) built on it. */
@RunWith(RobolectricTestRunner.class)
public class NeedInfoActivityTest {
    /**
     * Date-form attributes: a Money row of type earnest, shown as an EarnestMoneyLayout, with 0
     * checked; a Way row with type 2 checked and 3 unchecked. userlist gives the nickname that the
     * skill chat later opens with.
     */
    static final String DATE_ATTRS = "{'ret':'000','data':{'userlist':[{'nickname':'Mei'}],'attrs':[{'title':'Money','type':'earnest',"
            + "'values':[{'name':'earnest','value':'0','checked':true},{'name':'earnest','value':'50','checked':false}]},{'title':'Way',"
            + "'values':[{'name':'type','value':'2','text':'Alone','checked':true},{'name':'type','value':'3','checked':false}]}]}}";
    @Rule
    public final PublishServer server = new PublishServer();
    private NeedInfoActivity activity;

    /**
     * The prompt reply has no ret key, yet its txt is still shown.
     */
    private void open(Class<? extends NeedInfoActivity> form, String extra, String value) {
        server.replies.put("getPrompt.do", "{'':'000','data':{'txt':'Nearby'}}");
        // The form reads the given extra: openNeed passes categoryid, the date test userId.
        activity = Robolectric.buildActivity(form, new Intent().putExtra(extra, value)).setup().get();
        // Waits for both the attribute reply (four detail children) and the prompt reply (notice
        // text), which come from two separate requests.
        TestSupport.waitFor(() -> activity.mLlNeedDetails.getChildCount() == 4 && activity.mTvScrollContent.length() > 0);
    }

    private void openNeed() {
        // People offers num 1, checked, or 2; About is a free-text field named desc.
        server.replies.put("getCategoryNeedAttr.do", "{'ret':'000','data':{'attrs':[{'title':'People','values':["
                + "{'name':'num','value':'1','checked':true},{'name':'num','value':'2','checked':false}]},{'title':'About','name':'desc'}]}}");
        open(NeedInfoActivity.class, "categoryid", "3");
    }

    private void publish(String reply) {
        server.replies.put("saveNeed.do", reply);
        // Counting toasts rather than reading the latest text lets the wait notice a reply whose
        // toast repeats an earlier one.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.tv_form_publish).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void publishesTheNeedAndOpensTheRadar() throws Exception {
        openNeed();
        assertEquals("发布需求", activity.mTvNeedTitle.getText().toString());
        assertEquals("Nearby", activity.mTvScrollContent.getText().toString());
        ((EditText) activity.mLlNeedDetails.getChildAt(3)).setText("Hiking");

        // A success reply carrying needid 55.
        publish("{'ret':'000','msg':'ok','data':{'needid':55}}");
        Map<String, String> sent = server.form("saveNeed.do");
        assertEquals("3", sent.get("categoryid"));
        // The plain need form sends type 1; the date form sends the checked Way value instead.
        assertEquals("1", sent.get("type"));
        assertEquals("1", sent.get("num"));
        assertEquals("Hiking", sent.get("desc"));
        // PublishServer cleared the current location, so location goes out as 0.0,0.0.
        assertEquals("0.0,0.0", sent.get("location"));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Intent radar = shadowOf(activity).getNextStartedActivity();
        // The started intent is built into a real radar screen to check that the needid reached
        // it; its first content child shows the published id.
        ScanRadarActivity screen = Robolectric.buildActivity(ScanRadarActivity.class, radar).setup().get();
        TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("需求 55 已发布"));
        // commit.do follows the publish, so it is waited for; releaseneed is the event for the
        // plain need form.
        TestSupport.waitFor(() -> server.count("commit.do") == 1);
        assertEquals("releaseneed", server.form("commit.do").get("eventid"));
    }

    @Test
    public void lowBalanceAsksForTopUpAndOtherRetsToastTheMessage() {
        openNeed();
        // ret 104 opens a TopupTipDialog naming data.amount and also toasts msg.
        publish("{'ret':'104','msg':'Low','data':{'amount':30}}");
        Dialog topup = ShadowDialog.getLatestDialog();
        assertTrue(topup instanceof TopupTipDialog && topup.isShowing());
        assertEquals("发布需支付 30 元，请先充值", ((TextView) topup.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Low", ShadowToast.getTextOfLatestToast());

        // Any other ret only toasts msg and starts no screen.
        publish("{'ret':'201','msg':'Gone'}");
        assertEquals("Gone", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backAndCloseBehaveAsBound() {
        openNeed();
        // Closing the notice hides its scrolling row.
        activity.mTvScrollClose.performClick();
        assertEquals(View.GONE, activity.mLlScrollItem.getVisibility());
        // ButterKnife's debouncing blocks the next click until its posted re-enable runs, so the
        // main looper is idled between the two taps.
        ShadowLooper.idleMainLooper();
        activity.mIvNeedBack.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dateFormPublishesToTheUser() throws Exception {
        server.replies.put("getCategoryNeedAttr.do", DATE_ATTRS);
        open(YueTaActivity.class, "userId", "u9");
        assertEquals("约TA", activity.mTvNeedTitle.getText().toString());
        // Child 1 is the earnest row, built as an EarnestMoneyLayout.
        assertTrue(activity.mLlNeedDetails.getChildAt(1) instanceof EarnestMoneyLayout);
        // The attribute request itself names the target user as userids.
        assertEquals("u9", server.form("getCategoryNeedAttr.do").get("userids"));

        publish("{'ret':'000','msg':'ok','data':{'needid':88}}");
        // The date form starts its next screen with the needid as a string extra.
        assertEquals("88", shadowOf(activity).getNextStartedActivity().getStringExtra("needid"));
        Map<String, String> sent = server.form("saveNeed.do");
        assertEquals("u9", sent.get("userids"));
        // type 2 and earnest 0 are the checked defaults in DATE_ATTRS; Way value 2 gives the
        // commit event singlemeet.
        assertEquals("2", sent.get("type"));
        assertEquals("0", sent.get("earnest"));
        TestSupport.waitFor(() -> server.count("commit.do") == 1);
        assertEquals("singlemeet", server.form("commit.do").get("eventid"));

        ((ViewGroup) activity.mLlNeedDetails.getChildAt(3)).getChildAt(1).performClick();
        // After the tap above selects Way value 3, the same publish sends type 3 and the event
        // becomes togethermeet.
        publish("{'ret':'000','msg':'ok','data':{'needid':89}}");
        assertEquals("3", server.form("saveNeed.do").get("type"));
        TestSupport.waitFor(() -> server.count("commit.do") == 2);
        assertEquals("togethermeet", server.form("commit.do").get("eventid"));

        // The date form shows the same top-up dialog on ret 104.
        publish("{'ret':'104','msg':'Low','data':{'amount':30}}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof TopupTipDialog);
    }

    /**
     * Runs loadCategoryAttrs against reply and returns the callback names in the order they ran;
     * the wait ends once at least one has run.
     */
    private List<String> load(NeedPublishPresenter presenter, String reply) {
        server.replies.put("getCategoryNeedAttr.do", reply);
        List<String> calls = new ArrayList<>();
        presenter.loadCategoryAttrs("u9", "0", new RequireContract.AttrCallback() {
            public void onFailure(String msg) { calls.add("failure"); }
            public void onFinish() { calls.add("finish"); }
            public void onAttrResult(JSONObject data) { calls.add("attrs"); }
        });
        TestSupport.waitFor(() -> !calls.isEmpty());
        return calls;
    }

    @Test
    public void dateSkillChatOpensWithTheKeptNickname() throws Exception {
        server.replies.put("getSkillOrderIM.do", "{'ret':'000','data':{'accid':'acc9','needid':'88'}}");
        MainApp.getInstance().setUserid("me");
        AppConfig.currentLocation = new LatLng(30.5, 114.3);
        // A bare Activity hosts the presenter so the chat intent it starts can be read from the
        // host's shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NeedPublishPresenter presenter = new NeedPublishPresenter(host);
        // A reply with a user list calls finish and then attrs, and the presenter keeps Mei's
        // nickname for the chat opened next.
        assertEquals("[finish, attrs]", load(presenter, DATE_ATTRS).toString());
        // openSkillChat sends the skill id to getSkillOrderIM.do and starts the chat with the
        // returned accid and the kept nickname.
        presenter.openSkillChat("88", "s5");
        TestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals("acc9", chat.getStringExtra("account"));
        assertEquals("Mei", chat.getStringExtra("nickname"));
        assertEquals("s5", server.form("getSkillOrderIM.do").get("skillid"));

        // An empty userlist gives finish then failure; a non-000 ret gives finish alone; no reply,
        // so a 404, gives failure alone.
        assertEquals("[finish, failure]", load(presenter, "{'ret':'000','data':{'userlist':[]}}").toString());
        assertEquals("[finish]", load(presenter, "{'ret':'1'}").toString());
        assertEquals("[failure]", load(presenter, null).toString());
    }
}
