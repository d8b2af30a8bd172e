/*
 * Checks HttpClient against a MockWebServer whose URL is set as the API-root system property. The
 * host written in each request URL is replaced by that root, while the path, query and form body
 * are kept. A successful answer and a 500 answer must both reach the callback on the main looper.
 * The shared callback stores the body, the error and whether it ran on the main thread in atomic
 * references. The tests poll those with TestSupport.waitFor.
 */
package cn.norrador.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cn.norrador.app.TestSupport;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Atomic references so values set by the callback are visible to the polling in waitFor.
     */
    private final AtomicReference<Object> body = new AtomicReference<>();
    private final AtomicReference<Exception> error = new AtomicReference<>();
    private final AtomicReference<Boolean> onMain = new AtomicReference<>();

    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void onResponse(Object response, int id) {
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            body.set(response);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            onMain.set(Looper.myLooper() == Looper.getMainLooper());
            error.set(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("norrador.api", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("norrador.api");
        server.shutdown();
    }

    @Test
    public void postGoesToApiRootKeepingPathQueryAndForm() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ret\":\"0\"}"));

        // The host here is not the mock server, yet the request arrives there; this shows that
        // only the path and query are taken from the given URL.
        HttpClient.post().url("https://d.app.example/user/updateChannel.do?a=1")
                .addParams("sessionid", "s1").addParams("channel", "c&d").build().execute(callback);

        TestSupport.waitFor(() -> body.get() != null || error.get() != null);
        assertNull(error.get());
        assertEquals("{\"ret\":\"0\"}", body.get());
        assertTrue(onMain.get());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/user/updateChannel.do?a=1", request.getPath());
        // Params are sent in the order added, and the ampersand inside "c&d" is form-encoded as
        // %26.
        assertEquals("sessionid=s1&channel=c%26d", request.getBody().readUtf8());
    }

    @Test
    public void serverErrorReachesOnError() {
        // A 500 with a body must go to onError and leave body null, not be delivered as a
        // response.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));

        HttpClient.getInstance().url("https://api.service.example/base/notice/getSystemNoticeList.do?")
                .addParam("pageNum", "1").build().execute(callback);

        TestSupport.waitFor(() -> error.get() != null || body.get() != null);
        assertNotNull(error.get());
        assertNull(body.get());
        assertTrue(onMain.get());
    }
}
