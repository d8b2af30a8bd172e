/*
 * A JUnit rule that runs a local mock HTTP server as the app's API root for each test, publishing
 * its root URL in the "norrador.api" system property on start and clearing it on teardown. Every
 * request is logged as "path body" before the reply function is asked for a body, so failed
 * requests (null reply, HTTP 500) are logged too.
 */
package cn.norrador.app;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

/** A MockWebServer as the API root: reply(path) is the body (null: HTTP 500); requests: "path body". */
public class FakeApi extends ExternalResource {

    /**
     * Copy-on-write because the dispatcher appends from server threads while tests stream it from
     * the test thread.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();

    public FakeApi(Function<String, String> reply) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                requests.add(r.getPath() + " " + r.getBody().readUtf8());
                String body = reply.apply(r.getPath());
                return body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body);
            }
        });
    }

    @Override
    protected void before() throws IOException {
        server.start();
        // Set only after start(), since url() needs the bound port.
        System.setProperty("norrador.api", url("/").toString());
    }

    @Override
    protected void after() {
        System.clearProperty("norrador.api");
        okhttp3.internal.Util.closeQuietly(server);
    }

    public HttpUrl url(String path) {
        return server.url(path);
    }

    public long count(String part) {
        // Substring match over "path body", so a path fragment, a query parameter or body text all
        // count.
        return requests.stream().filter(r -> r.contains(part)).count();
    }
}
