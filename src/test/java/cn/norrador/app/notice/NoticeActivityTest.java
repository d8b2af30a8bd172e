/*
 * Robolectric tests for the notice list screen, run against a MockWebServer whose root URL is
 * handed to the app through the norrador.api system property before each test and cleared after
 * it. The test instance also registers on the default EventBus and records every Event it
 * receives, so a test can count the events the screen posts and check their data. One test feeds a
 * two-record reply and checks the rendered rows, the icon fetch and the page opened by a tap. The
 * other checks that no login, an error reply, an empty body and a reply without records each leave
 * one event with null data.
 */
package cn.norrador.app.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.norrador.app.AppConfig;
import cn.norrador.app.R;
import cn.norrador.app.TestSupport;

import com.netease.nim.uikit.event.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {
    /**
     * JUnit makes a new instance per test method, so each test gets its own server and its own
     * queue of replies.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Events in delivery order; index 0 is the first event posted after setUp registered this
     * instance.
     */
    private final List<Event> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Must be set before any activity is built, since the screen's requests go to the root
        // this property names.
        System.setProperty("norrador.api", server.url("/").toString());
        // isLoggedIn is static and outlives a test, so it is reset here; the second test sets it
        // to false to check the no-request path.
        AppConfig.isLoggedIn = true;
        // EventBus finds the public @Subscribe method below; registering a class with no such
        // method would throw.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Undoes setUp in reverse order; a registration left behind would keep this instance on
        // the shared default bus in later tests.
        EventBus.getDefault().unregister(this);
        System.clearProperty("norrador.api");
        server.shutdown();
    }

    @Subscribe
    public void onEvent(Event event) {
        events.add(event);
    }

    /**
     * Reads the text of view id in the row at position; the row must already be bound, because
     * findViewHolderForAdapterPosition returns null for a row not laid out and the cast chain
     * would then throw. SystemNoticeActivityTest reuses it.
     */
    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheNoticesAndOpensTheTappedOne() throws Exception {
        // First queued reply: two records, the first with a full timestamp and an icon served by
        // this same server, the second with an unparsable time and an empty icon.
        server.enqueue(new MockResponse().setBody("{\"ret\":\"000\",\"data\":{\"recordList\":["
                + "{\"createtime\":\"2019-03-04 08:09:10\",\"title\":\"Welcome\",\"icon\":\"" + server.url("/i.png") + "\",\"id\":\"p1\"},"
                + "{\"createtime\":\"soon\",\"title\":\"Later\",\"icon\":\"\",\"id\":\"p2\"}]}}"));
        // Answers the second request, the icon fetch, with 404; the test only checks that the
        // fetch was made.
        server.enqueue(new MockResponse().setResponseCode(404));
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.notice_list_recycler_view);
        // The second row being bound means the list reply was parsed and both rows laid out.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);

        assertEquals("/base/notice/getSystemNoticeList.do", server.takeRequest().getRequestUrl().encodedPath());
        // A parsable createtime is shown reformatted down to minutes, the seconds dropped.
        assertEquals("2019年3月4日 08:09", text(list, 0, R.id.item_notice_message_time_text));
        assertEquals("Welcome", text(list, 0, R.id.item_notice_message_name_text));
        // A createtime that does not parse is shown exactly as received.
        assertEquals("soon", text(list, 1, R.id.item_notice_message_time_text));
        // The timed take allows for the icon request arriving after the rows are already bound.
        assertEquals("/i.png", server.takeRequest(10, TimeUnit.SECONDS).getPath());

        // Tapping a row starts the notice web page with that record's id passed as pid.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppConfig.H5_BASE_URL + "widget/html/notice.html", page.getStringExtra("startUrl"));
        assertEquals("p1", page.getStringExtra("pid"));
    }

    @Test
    public void notLoggedInOrAFailedOrEmptyReplyShowsNothing() {
        // With no login the screen sends no request and posts one null-data event at once.
        AppConfig.isLoggedIn = false;
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertEquals(0, server.getRequestCount());
        assertEquals(1, events.size());
        assertNull(events.get(0).getData());

        AppConfig.isLoggedIn = true;
        // A 500 reply gives a second null-data event and leaves the list adapter empty.
        server.enqueue(new MockResponse().setResponseCode(500));
        activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        TestSupport.waitFor(() -> events.size() == 2);
        assertNull(events.get(1).getData());
        RecyclerView list = activity.findViewById(R.id.notice_list_recycler_view);
        assertEquals(0, list.getAdapter().getItemCount());

        // An empty body and a success reply without recordList; the two screens built next take
        // them in request order and each posts a null-data event.
        server.enqueue(new MockResponse().setBody(""));
        server.enqueue(new MockResponse().setBody("{\"ret\":\"000\",\"data\":{}}"));
        Robolectric.buildActivity(NoticeActivity.class).setup();
        Robolectric.buildActivity(SystemNoticeActivity.class).setup();
        TestSupport.waitFor(() -> events.size() == 4);
        assertNull(events.get(2).getData());
        assertNull(events.get(3).getData());
    }
}
