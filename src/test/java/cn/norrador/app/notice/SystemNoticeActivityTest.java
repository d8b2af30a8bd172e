/*
 * Robolectric test for the paged system-notice list, driven by a MockWebServer whose root is set
 * through the norrador.api property. page builds one page of the reply, and tap scrolls a row into
 * view before clicking it. The test checks that both pages are requested with the session id and
 * appended into five rows, and that of those rows only the one with a non-empty wname and a param
 * object opens a page.
 */
package cn.norrador.app.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.norrador.app.AppConfig;
import cn.norrador.app.MainApp;
import cn.norrador.app.R;
import cn.norrador.app.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SystemNoticeActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("norrador.api", server.url("/").toString());
        AppConfig.isLoggedIn = true;
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("norrador.api");
        server.shutdown();
    }

    /**
     * Builds the reply for page; each extras string becomes one record tagged t plus the page
     * number, its double quotes escaped because extras travels as a JSON string inside the record.
     * For example page(1, "{}") gives one record with tag t1. pageCount is fixed at 2, so the
     * screen asks for exactly two pages.
     */
    static MockResponse page(int page, String... extras) {
        StringBuilder records = new StringBuilder();
        for (String e : extras) {
            // A comma goes before every record but the first, keeping the array valid JSON.
            records.append(records.length() > 0 ? "," : "").append("{\"createtime\":\"2019-03-04 08:09:10\",\"tag\":\"t")
                    .append(page).append("\",\"extras\":\"").append(e.replace("\"", "\\\"")).append("\"}");
        }
        return new MockResponse().setBody("{\"ret\":\"000\",\"data\":{\"pageCount\":\"2\",\"currentPage\":\"" + page
                + "\",\"recordList\":[" + records + "]}}");
    }

    /**
     * A row off screen has no view holder until scrolled to, so the row is brought into view and
     * waited for before the click.
     */
    static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void listsThePagesAndOpensTheNamedPage() throws Exception {
        // Page 1 holds one openable record; page 2 holds four that must open nothing: empty
        // extras, a wname without param, malformed JSON and an empty wname.
        server.enqueue(page(1, "{\"wname\":\"u_bill\",\"param\":{\"id\":7}}"));
        server.enqueue(page(2, "", "{\"wname\":\"u_bill\"}", "{oops", "{\"wname\":\"\",\"param\":{}}"));
        // Set before the screen is built, since the page requests carry the session id.
        MainApp.getInstance().setSessionId("S1");
        SystemNoticeActivity activity = Robolectric.buildActivity(SystemNoticeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.notice_list_recycler_view);
        // Five rows means both pages arrived and were appended: one from page 1 and four from page
        // 2.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 5);

        assertTrue(server.takeRequest().getBody().readUtf8().contains("pageNum=1"));
        String next = server.takeRequest().getBody().readUtf8();
        // The request bodies carry the pageNum and sessionid fields; only two requests are made in
        // all.
        assertTrue(next.contains("pageNum=2") && next.contains("sessionid=S1"));
        assertEquals(2, server.getRequestCount());
        assertEquals("t1", NoticeActivityTest.text(list, 0, R.id.item_system_notice_message_content_text));

        tap(list, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        // wname picks the html page and each param entry becomes a string extra, so id 7 arrives
        // as "7".
        assertEquals(AppConfig.H5_BASE_URL + "widget/html/u_bill.html", page.getStringExtra("startUrl"));
        assertEquals("7", page.getStringExtra("id"));
        // Rows 1 to 4 are each tapped and must start nothing.
        for (int i = 1; i <= 4; i++) {
            tap(list, i);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
