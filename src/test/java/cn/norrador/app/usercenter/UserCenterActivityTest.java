/*
 * Drives UserCenterActivity under Robolectric against a MockWebServer whose dispatcher answers the
 * service-list path with nine services mixing pictures, video and audio, and answers every other
 * path with a bare success body. setUp starts the server first, because the picture and audio URLs
 * need its bound port. It then registers fake media durations for those URLs and points the app at
 * the server through a system property, and tearDown undoes both. The single test checks the list
 * request's form, the view type chosen per item, clicks on pictures, video, audio and the date
 * button, and rebinding of recycled rows.
 */
package cn.norrador.app.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.norrador.app.R;
import cn.norrador.app.TestSupport;
import cn.norrador.app.publish.yueta.YueTaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
    /**
     * The test waits for "/b.jpg" followed by this query as proof that the second thumbnail of the
     * first row was actually requested.
     */
    private static final String RESIZE = "?x-oss-process=image/resize,m_fill,h_326,w_326,color_FFFFFF";
    private final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write because the dispatcher adds requests on the server's thread while the test
     * reads and streams the list on the main thread.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /**
     * Assigned in setUp after server.start(); the dispatcher reads them only when a request
     * arrives, which is after setUp finishes.
     */
    private String a, b, c, audio;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String pics = "\"pictures\":[\"" + a + "\",\"" + b + "\",\"" + c + "\"]";
                String two = "\"pictures\":[\"" + a + "\",\"" + b + "\"]", one = "\"pictures\":[\"" + a + "\"]";
                String video = "\"video\":\"v.mp4\",\"videoimg\":\"" + c + "\"", voice = "\"audio\":\"" + audio + "\"";
                // Items in order: three pictures; video plus one picture; two pictures plus audio;
                // three pictures plus audio; video plus audio; audio only; title only; video only;
                // three pictures whose audio is picture a's URL.
                return new MockResponse().setBody(!request.getPath().startsWith("/friends/skill/getUserServiceList.do")
                        ? "{\"ret\":\"000\"}" : "{\"ret\":\"000\",\"data\":[{\"skillid\":\"1\",\"title\":\"Guitar\",\"price\":\"50\"," + pics
                        + "},{" + video + "," + one + "},{" + two + "," + voice + "},{" + pics + "," + voice + "},{" + video
                        + "," + voice + "},{" + voice + "},{\"title\":\"Chat\"},{" + video + "},{" + pics + ",\"audio\":\"" + a + "\"}]}");
            }
        });
        server.start();
        a = server.url("/a.jpg").toString();
        b = server.url("/b.jpg").toString();
        c = server.url("/c.jpg").toString();
        audio = server.url("/intro.amr").toString();
        // A 3500 ms duration that prepares at once; the rows are expected to show it as "3s".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(3500, 0));
        // Same duration but a 60000 ms preparation delay, so the last item's intro never finishes
        // preparing during the test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a), new ShadowMediaPlayer.MediaInfo(3500, 60000)); // slow
        // The app reads its API root from this property; tearDown clears it so it cannot leak into
        // other tests.
        System.setProperty("norrador.api", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("norrador.api");
        server.shutdown();
    }

    /**
     * Scrolling makes the RecyclerView lay out that row, and the wait covers layout that runs
     * later on the looper; the returned holder is bound to the given adapter position.
     */
    private static RecyclerView.ViewHolder item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listsTheUsersServicesByTheirMedia() throws Exception {
        ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("userId", "u9")).setup();
        UserCenterActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.user_center_recycler_view);
        // 9 is the number of entries in the dispatcher's data array.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 9);
        // The service-list call is the first request, and its form body carries the intent's
        // userId under the key fuserid.
        assertEquals("fuserid=u9", requests.get(0).getBody().readUtf8());
        // Expected view types for positions 0 to 6, one per media mix; positions 7 and 8 are only
        // checked later through rebinding.
        int[] layouts = {R.layout.item_home_user_service_layout31, R.layout.item_home_user_service_layout41,
                R.layout.item_home_user_service_layout22, R.layout.item_home_user_service_layout32,
                R.layout.item_home_user_service_layout42, R.layout.item_home_user_service_layout52,
                R.layout.item_home_user_service_layout51};
        for (int i = 0; i < layouts.length; i++) {
            assertEquals(layouts[i], list.getAdapter().getItemViewType(i));
        }

        View pictures = item(list, 0).itemView;
        TestSupport.waitFor(() -> requests.stream().anyMatch(r -> r.getPath().equals("/b.jpg" + RESIZE)));
        pictures.findViewById(R.id.item_home_user_service_pic2).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertTrue(photo.getStringExtra("startUrl").endsWith("widget/html/u_photoview.html"));
        assertEquals("[\"" + a + "\",\"" + b + "\",\"" + c + "\"]", photo.getStringExtra("list"));
        // The index is zero-based, so the second picture gives "1" while list holds all three
        // URLs.
        assertEquals("1", photo.getStringExtra("index"));
        assertEquals(b, photo.getStringExtra("url"));

        // video with one picture
        View video = item(list, 1).itemView;
        // The video row has one picture, so its third picture slot is hidden.
        assertEquals(View.GONE, video.findViewById(R.id.item_home_user_service_pic3).getVisibility());
        video.findViewById(R.id.item_home_user_service_pic1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertTrue(play.getStringExtra("startUrl").endsWith("widget/html/u_playvideo.html"));
        assertEquals("v.mp4", play.getStringExtra("url"));

        // audio: length, play, stop, pause, end
        View voice = item(list, 2).itemView;
        TextView length = voice.findViewById(R.id.item_home_user_service_audio_introduce_time_text);
        // Waiting here ensures the intro finished preparing; 3500 ms is shown as "3s".
        TestSupport.waitFor(() -> "3s".equals(length.getText().toString()));
        View button = voice.findViewById(R.id.item_home_user_service_audio_introduce_btn_layout);
        View horn = voice.findViewById(R.id.item_home_user_service_audio_introduce_horn_image);
        // Click sequence: start animates the horn, a second click stops, a third starts again and
        // pausing the activity must stop it.
        button.performClick();
        assertNotNull(horn.getAnimation());
        button.performClick();
        assertNull(horn.getAnimation());
        button.performClick();
        controller.pause();
        assertNull(horn.getAnimation());
        controller.resume();
        button.performClick();
        // Idling 4 s runs past the 3500 ms duration, so completion fires and clears the animation.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(horn.getAnimation());
        button.performClick();
        assertNotNull(horn.getAnimation());

        // no pictures: pic2 hidden, also in a row reused from an item that had one (41); a reused
        // row's audio button does nothing until its own intro is prepared (32)
        assertEquals(View.GONE, item(list, 4).itemView.findViewById(R.id.item_home_user_service_pic2).getVisibility());
        // Rebinding the video-plus-one-picture holder to item 7 (video only) checks that pic2 is
        // hidden again and not left visible from the earlier bind.
        RecyclerView.ViewHolder row = item(list, 1);
        list.getAdapter().bindViewHolder(row, 7);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.item_home_user_service_pic2).getVisibility());
        RecyclerView.ViewHolder audioRow = item(list, 3);
        TextView time = audioRow.itemView.findViewById(R.id.item_home_user_service_audio_introduce_time_text);
        TestSupport.waitFor(() -> "3s".equals(time.getText().toString()));
        // Item 8's audio is the slow URL, so after this rebind the button must not animate even
        // though the row's previous intro was prepared.
        list.getAdapter().bindViewHolder(audioRow, 8);
        audioRow.itemView.findViewById(R.id.item_home_user_service_audio_introduce_btn_layout).performClick();
        assertNull(audioRow.itemView.findViewById(R.id.item_home_user_service_audio_introduce_horn_image).getAnimation());

        // The date button opens YueTaActivity and passes the same userId.
        activity.findViewById(R.id.user_center_yue_ta_button).performClick();
        Intent date = shadowOf(activity).getNextStartedActivity();
        assertEquals(YueTaActivity.class.getName(), date.getComponent().getClassName());
        assertEquals("u9", date.getStringExtra("userId"));
    }
}
