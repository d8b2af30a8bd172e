/*
 * Drives CategoryActivity against a PublishServer rule that answers each request path from its
 * replies map and counts the requests. open() sets the reply for the category list and launches
 * the activity with the requested publish type. It waits until both list requests have arrived and
 * the loading dialog is gone, then returns the grid. title() and tap() first let the RecyclerView
 * lay out its rows. The tests then check the grid contents and what a tapped cell starts: a need
 * form directly, or a skill dialog with three buttons. Each opening tap must also post a commit.do
 * request with its event id.
 */
package cn.norrador.app.skillsList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.norrador.app.AppConfig;
import cn.norrador.app.MainApp;
import cn.norrador.app.R;
import cn.norrador.app.TestSupport;
import cn.norrador.app.publish.PublishServer;
import cn.norrador.app.publish.require.NeedInfoActivity;
import cn.norrador.app.publish.skill.SkillInfoActivity;
import cn.norrador.app.util.ApiResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    @Rule
    public final PublishServer server = new PublishServer();
    private CategoryActivity activity;

    /** Waits for both loads: loadData() and loadArguments(). */
    private RecyclerView open(int type, String reply) {
        // The reply is set before launching, because the activity requests the list while it is
        // being set up.
        server.replies.put("getCategoryList.do", reply);
        // The target is relative to requests already counted in this test. For example, the second
        // open() in otherRetGivesAnEmptyGridAndErrorsCloseTheLoading starts at 2 and waits for 4.
        int loads = server.count("getCategoryList.do") + 2;
        Intent intent = new Intent(MainApp.getInstance(), CategoryActivity.class).putExtra("type", MainApp.getInstance().getString(type));
        activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        // The wait ends only once both requests are counted and the latest dialog is hidden, so a
        // failed parse must still dismiss the loading dialog.
        TestSupport.waitFor(() -> server.count("getCategoryList.do") == loads && !ShadowDialog.getLatestDialog().isShowing());
        return activity.findViewById(R.id.rc_category_list);
    }

    private RecyclerView open(int type) {
        return open(type, "{'ret':'0','data':[{'id':7,'title':'Chat','picture':'http://img/7.png'},{'id':8,'title':'Photo','picture':''}]}");
    }

    private static TextView title(RecyclerView grid, int position) {
        // Idling lets the adapter's posted layout run; until it has run,
        // findViewHolderForAdapterPosition returns null.
        ShadowLooper.idleMainLooper();
        TestSupport.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_category_title);
    }

    private static void tap(RecyclerView grid, int position) {
        ((View) title(grid, position).getParent()).performClick();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks(); // the shown dialog re-enables clicks
    }

    @Test
    public void showsTheGridKeepsThePositionAndOpensTheNeedForm() throws Exception {
        RecyclerView grid = open(R.string.publish_need);
        assertEquals("发布需求", ((TextView) activity.findViewById(R.id.tv_header_publish_title)).getText().toString());
        // The grid lays cells out two per row.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Chat", title(grid, 0).getText().toString());
        assertEquals("Photo", title(grid, 1).getText().toString());

        // A successful location result must be stored in AppConfig.currentLocation, with the
        // second number as the longitude.
        activity.onResult(new ApiResult(true, 22.5, 113.9));
        assertEquals(113.9, AppConfig.currentLocation.longitude, 0.01);

        // Tapping position 1 picks the item with id 8. The form receives that id as a string, and
        // the server records a commit.do tagged needcategory.
        tap(grid, 1);
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(NeedInfoActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("8", form.getStringExtra("categoryid"));
        TestSupport.waitFor(() -> server.count("commit.do") == 1);
        assertEquals("needcategory", server.form("commit.do").get("eventid"));
    }

    @Test
    public void otherRetGivesAnEmptyGridAndErrorsCloseTheLoading() {
        // A ret other than "0" gives an adapter with no rows rather than an error.
        assertEquals(0, open(R.string.publish_need, "{'ret':'1'}").getAdapter().getItemCount());
        // Unparseable HTML still closes the loading dialog; the grid lookup comes back null, and
        // the toast names the JSONException. A null reply ends the same way.
        assertNull(open(R.string.publish_need, "<html>"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("JSONException"));
        assertNull(open(R.string.publish_need, null));
    }

    @Test
    public void skillTapOffersTheAvatarDialog() throws Exception {
        // With the skill type, a tap shows an AvatarModifierDialog instead of opening a form. The
        // same dialog instance serves later taps, which is why one variable is reused below.
        RecyclerView grid = open(R.string.publish_skill);
        tap(grid, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AvatarModifierDialog && dialog.isShowing());
        // The publish button opens SkillInfoActivity for the tapped item (id 7), dismisses the
        // dialog and posts commit.do. The posted form carries eventid skillcategory and the json
        // {categoryid:7}.
        dialog.findViewById(R.id.tv_dialog_avatar_publish).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(SkillInfoActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("7", form.getStringExtra("categoryid"));
        assertFalse(dialog.isShowing());
        TestSupport.waitFor(() -> server.count("commit.do") == 1);
        assertEquals("skillcategory", server.form("commit.do").get("eventid"));
        assertEquals("{categoryid:7}", server.form("commit.do").get("json"));

        tap(grid, 1);
        // The modifier button opens a web page instead, passing the tapped id 8 under the key
        // catgoryId.
        dialog.findViewById(R.id.tv_dialog_avatar_modifier).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppConfig.H5_BASE_URL + "widget/html/u_set.html", page.getStringExtra("startUrl"));
        assertEquals("8", page.getStringExtra("catgoryId"));

        tap(grid, 0);
        // The close button only dismisses the dialog; no further screen is started.
        dialog.findViewById(R.id.tv_scroll_notice_close).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
