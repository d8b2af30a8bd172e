package cn.norrador.app.publish.require;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.norrador.app.MainApp;
import cn.norrador.app.R;
import cn.norrador.app.TestSupport;
import cn.norrador.app.publish.PublishServer;
import cn.norrador.app.publish.dialog.TopupTipDialog;
import cn.norrador.app.radar.ScanRadarActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NeedInfoActivityTest {
    @Rule
    public final PublishServer server = new PublishServer();
    private NeedInfoActivity activity;

    @Before
    public void setUp() {
        server.replies.put("getCategoryNeedAttr.do", "{'ret':'000','data':{'attrs':[{'title':'People','values':["
                + "{'name':'num','value':'1','checked':true},{'name':'num','value':'2','checked':false}]},{'title':'About','name':'desc'}]}}");
        server.replies.put("getPrompt.do", "{'':'000','data':{'txt':'Sent to people nearby'}}");
        Intent intent = new Intent(MainApp.getInstance(), NeedInfoActivity.class).putExtra("categoryid", "3");
        activity = Robolectric.buildActivity(NeedInfoActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> activity.mLlNeedDetails.getChildCount() == 4 && activity.mTvScrollContent.length() > 0);
    }

    /** Publishes with the save reply and waits for the toast every outcome shows. */
    private void publish(String reply) {
        server.replies.put("saveNeed.do", reply);
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.tv_form_publish).performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void publishesTheNeedAndOpensTheRadar() throws Exception {
        assertEquals("发布需求", activity.mTvNeedTitle.getText().toString());
        assertEquals("Sent to people nearby", activity.mTvScrollContent.getText().toString());
        ((EditText) activity.mLlNeedDetails.getChildAt(3)).setText("Hiking");

        publish("{'ret':'000','msg':'ok','data':{'needid':55}}");
        Map<String, String> sent = server.form("saveNeed.do");
        assertEquals("3", sent.get("categoryid"));
        assertEquals("1", sent.get("type"));
        assertEquals("1", sent.get("num"));
        assertEquals("Hiking", sent.get("desc"));
        assertEquals("30.5,114.3", sent.get("location"));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Intent radar = shadowOf(activity).getNextStartedActivity();
        ScanRadarActivity screen = Robolectric.buildActivity(ScanRadarActivity.class, radar).setup().get();
        TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("需求 55 已发布"));
        TestSupport.waitFor(() -> server.count("commit.do") == 1);
        assertEquals("releaseneed", server.form("commit.do").get("eventid"));
    }

    @Test
    public void lowBalanceAsksForTopUpAndOtherRetsToastTheMessage() {
        publish("{'ret':'104','msg':'Low balance','data':{'amount':30}}");
        Dialog topup = ShadowDialog.getLatestDialog();
        assertTrue(topup instanceof TopupTipDialog && topup.isShowing());
        assertEquals("发布需支付 30 元，请先充值", ((TextView) topup.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Low balance", ShadowToast.getTextOfLatestToast());

        publish("{'ret':'201','msg':'Gone'}");
        assertEquals("Gone", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backAndCloseBehaveAsBound() {
        activity.mTvScrollClose.performClick();
        assertEquals(View.GONE, activity.mLlScrollItem.getVisibility());
        activity.mIvNeedBack.performClick();
        assertTrue(activity.isFinishing());
    }
}
