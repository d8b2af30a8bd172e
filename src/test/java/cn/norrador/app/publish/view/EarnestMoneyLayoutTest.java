/*
 * Robolectric tests for EarnestMoneyLayout, fed two earnest options where the first is checked and
 * tagged with a coupon. value builds one option's JSON with a progress percent, and assertHeader
 * lays the view out 1000 px wide, then checks the rate text and the marker's left margin against
 * that percent. The first test checks the coupon chip, the hidden first option and the data map
 * before and after picking the second option; the second checks where the chip and its badge sit
 * once laid out in a window.
 */
package cn.norrador.app.publish.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrador.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EarnestMoneyLayoutTest {

    /**
     * Builds one option; value "50" with progress 90 gives text 50元 and a tag1 reading 90%. more
     * is spliced in at the end of the object, for example a tag.
     */
    private static String value(String value, boolean checked, int progress, String more) {
        return "{'name':'earnest','value':'" + value + "','text':'" + value + "元','checked':" + checked + ",'extend':{"
                + "'progresspicture':'http://img/p.png','tag1':'应约率 " + progress + "%','progress':" + progress + "}" + more + "}";
    }

    private static void assertHeader(EarnestMoneyLayout layout, int percent) {
        // Exactly 1000 wide with an unbounded height, so the progress bar gets a real width for
        // the margin to be computed from.
        layout.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 1000, layout.getMeasuredHeight());
        // The shown rate differs from tag1 by the colon before the percent.
        assertEquals("应约率 : " + percent + "%", layout.mTvOnInvitation.getText().toString());
        int margin = ((RelativeLayout.LayoutParams) layout.mIvCyjBiaoqing.getLayoutParams()).leftMargin;
        // The margin is the bar width times percent over 100 in integer division: a 600-wide bar
        // at 40 gives 240.
        assertEquals(layout.mCyjSelectorProgress.getWidth() * percent / 100, margin);
    }

    /** Two options, the first checked and tagged with a coupon. */
    private static JSONObject tagged() throws Exception {
        // The single quotes from value are turned into double quotes before parsing.
        return new JSONObject(("{'values':[" + value("0", true, 40, ",'tag':{'text':'Coupon'}") + ","
                + value("50", false, 90, "") + "]}").replace('\'', '"'));
    }

    /** The bounds of view in ancestor's coordinates. */
    private static Rect in(View view, View ancestor) {
        Rect bounds = new Rect(0, 0, view.getWidth(), view.getHeight());
        // Adds each view's offset up the parent chain; ancestor must be on that chain for the loop
        // to stop.
        for (View v = view; v != ancestor; v = (View) v.getParent()) {
            bounds.offset(v.getLeft(), v.getTop());
        }
        return bounds;
    }

    @Test
    public void showsTheOptionsTheCouponAndKeepsTheChoice() throws Exception {
        EarnestMoneyLayout layout = new EarnestMoneyLayout(Robolectric.buildActivity(Activity.class).setup().get());
        layout.setJSONObject(tagged());
        assertHeader(layout, 40);
        // Child 1 of the layout holds the options row at index 0 and the coupon chip at index 1.
        ViewGroup options = (ViewGroup) ((ViewGroup) layout.getChildAt(1)).getChildAt(0);
        View coupon = ((ViewGroup) layout.getChildAt(1)).getChildAt(1);
        assertEquals(View.VISIBLE, coupon.getVisibility());
        // The checked, couponed option is hidden beneath the chip, which shows its text and tag
        // instead.
        assertEquals(View.INVISIBLE, options.getChildAt(0).getVisibility());
        assertEquals("0元", ((TextView) coupon.findViewById(R.id.tv_yue_ta_cyj_quan)).getText().toString());
        assertEquals("Coupon", ((TextView) coupon.findViewById(R.id.tv_yue_ta_cyj_free)).getText().toString());
        // getDataMap holds the checked option's name and value.
        assertEquals("{earnest=0}", layout.getDataMap().toString());

        // Picking the second option moves the marker to 90 and switches the map to its value.
        options.getChildAt(1).performClick();
        assertHeader(layout, 90);
        assertEquals("{earnest=50}", layout.getDataMap().toString());
    }

    @Test
    public void couponChipCoversTheFirstOptionWithTheBadgeOnItsCorner() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EarnestMoneyLayout layout = new EarnestMoneyLayout(activity);
        activity.setContentView(layout);
        layout.setJSONObject(tagged());
        ShadowLooper.idleMainLooper(); // laid out in the window; the chip then takes the first option's size
        View first = ((ViewGroup) ((ViewGroup) layout.getChildAt(1)).getChildAt(0)).getChildAt(0);
        Rect chip = in(layout.findViewById(R.id.tv_yue_ta_cyj_quan), layout);
        Rect badge = in(layout.findViewById(R.id.tv_yue_ta_cyj_free), layout);
        // Laid out, the chip's bounds equal the first option's, and the badge shares the chip's
        // top right corner.
        assertEquals(in(first, layout), chip);
        assertEquals(chip.right, badge.right);
        assertEquals(chip.top, badge.top);
    }
}
