/*
 * Runs GetRequest synchronously through run() against a MockWebServer. request() builds one from a
 * RequestParam with a listener that appends each Response, or each HttpError's message, to one
 * shared list. Each test then asserts exactly what was delivered and in which order. The tests
 * cover redirects with cookies and caching, non-success statuses, and failures that must stop
 * before or during the network call.
 */
package com.uzmap.pkg.uzkit.fineHttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.webkit.CookieManager;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetRequestTest {
    private final MockWebServer server = new MockWebServer();
    private final List<Object> delivered = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private GetRequest request(String url, boolean cache) {
        RequestParam param = new RequestParam();
        param.url = url;
        param.cache = cache;
        GetRequest request = new GetRequest(param);
        request.setListener(new BaseRequest.Listener() {
            @Override
            public void onResponse(Response response) {
                delivered.add(response);
            }

            @Override
            public void onError(HttpError error) {
                delivered.add(error.getMessage());
            }
        });
        return request;
    }

    @Test
    public void redirectsAreFollowedAndOnlyTheFinalAnswerIsDeliveredAndCached() throws Exception {
        // The 302 sets a cookie; the follow-up request to /b must carry it, and the cookie store
        // must hold it for the original URL.
        server.enqueue(new MockResponse().setResponseCode(302).addHeader("Location", server.url("/b"))
                .addHeader("Set-Cookie", "sid=42"));
        server.enqueue(new MockResponse().setBody("你好"));
        String url = server.url("/a").toString();
        request(url, true).run();

        // Only the final 200 is delivered; the redirect answer itself never reaches the listener.
        assertEquals(1, delivered.size());
        Response response = (Response) delivered.get(0);
        assertEquals(200, response.getStatusCode());
        assertEquals("你好", response.getContent());
        assertEquals("/a", server.takeRequest().getPath());
        assertEquals("sid=42", server.takeRequest().getHeader("Cookie"));
        assertEquals("sid=42", CookieManager.getInstance().getCookie(url));
        // With cache set, the final body is written to the cache file keyed by the original URL,
        // not the redirect target.
        assertEquals("你好", new String(Files.readAllBytes(BaseRequest.cacheFile(url).toPath()), "UTF-8"));
    }

    @Test
    public void otherStatusDeliversErrorBodyOrNetworkMessage() {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        // A 404 with no body is delivered with a fixed network-failure message as its error
        // instead of a body.
        server.enqueue(new MockResponse().setResponseCode(404));
        request(server.url("/x").toString(), false).run();
        request(server.url("/x").toString(), false).run();

        Response first = (Response) delivered.get(0);
        assertFalse(first.success());
        assertEquals("boom", first.getError());
        assertEquals("网络无法连接，请检查网络配置", ((Response) delivered.get(1)).getError());
    }

    @Test
    public void nullUrlOrCancelledRequestDeliversOnlyTheError() throws Exception {
        // A null URL and a request cancelled before run both fail without any network call, as the
        // zero request count confirms.
        request(null, false).run();
        GetRequest cancelled = request(server.url("/x").toString(), false);
        cancelled.cancel();
        cancelled.run();
        assertEquals(0, server.getRequestCount());
        // cancelled while waiting for the answer
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        GetRequest waiting = request(server.url("/x").toString(), false);
        Thread thread = new Thread(waiting);
        thread.start();
        // takeRequest returns once the request reached the server, so the cancel below happens
        // while the request is waiting for the answer.
        server.takeRequest();
        waiting.cancel();
        thread.join();

        // Every failure arrives through onError, so the list holds their messages in order.
        assertEquals(Arrays.asList("url is invalid", "request is cancelled", "request is cancelled"), delivered);
    }
}
