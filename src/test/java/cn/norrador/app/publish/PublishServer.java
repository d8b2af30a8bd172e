/*
 * JUnit rule that starts a MockWebServer before each test, points the norrador.api property at it,
 * and answers each request by the last segment of its path. A test puts a reply per endpoint into
 * replies, lets the app run, then uses count and form on the recorded requests to check what was
 * sent. Before each test it also clears AppConfig.currentLocation and turns ButterKnife's static
 * click guard back on, so state left by one test does not leak into the next.
 */
package cn.norrador.app.publish;

import butterknife.internal.DebouncingOnClickListener;

import cn.norrador.app.AppConfig;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

/** Rule: the API root is a MockWebServer giving each endpoint the reply put (' for ") or 404; no position yet. */
public class PublishServer extends ExternalResource {
    /**
     * Synchronized because the test writes it while the dispatcher reads it on the server's
     * threads; an endpoint with no key here gets 404.
     */
    public final Map<String, String> replies = Collections.synchronizedMap(new HashMap<>());
    /**
     * Copy-on-write so count and form can stream over it while requests are still arriving.
     */
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws Throwable {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String body = replies.get(endpoint(request));
                // Single quotes become double quotes, so replies can be written in Java strings
                // without escaping; a reply therefore cannot hold a literal single quote.
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body.replace('\'', '"'));
            }
        });
        server.start();
        System.setProperty("norrador.api", server.url("/").toString());
        // Location is static app state; with it cleared, a form sends a location of 0.0,0.0.
        AppConfig.currentLocation = null;
        // ButterKnife's click re-enabling post may have been dropped by a looper reset
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The field is static, hence the null target.
        enabled.set(null, true);
    }

    @Override
    protected void after() {
        System.clearProperty("norrador.api");
        try {
            server.shutdown();
        } catch (Exception e) {
            // after() cannot throw checked exceptions, so a failed shutdown fails the test as an
            // AssertionError.
            throw new AssertionError(e);
        }
    }

    private static String endpoint(RecordedRequest request) {
        // For a path ending in saveNeed.do this yields saveNeed.do; the directories are ignored,
        // so two endpoints sharing a last segment share one reply.
        return request.getRequestUrl().pathSegments().get(request.getRequestUrl().pathSize() - 1);
    }

    public int count(String endpoint) {
        return (int) requests.stream().filter(r -> endpoint.equals(endpoint(r))).count();
    }

    public Map<String, String> form(String endpoint) throws Exception {
        Map<String, String> form = new HashMap<>();
        // Parses the body of the latest request to endpoint as URL-decoded name=value pairs, a
        // later duplicate name overwriting an earlier one. get throws if endpoint was never
        // requested, every pair must contain =, and clone reads a copy so the same body can be
        // parsed again.
        for (String pair : requests.stream().filter(r -> endpoint.equals(endpoint(r))).reduce((a, b) -> b).get().getBody().clone().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }
}
