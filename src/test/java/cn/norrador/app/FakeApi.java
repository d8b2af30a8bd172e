package cn.norrador.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

/**
 * A MockWebServer set as the API root for a test: reply(path) gives the body of each answer
 * (null: HTTP 500); requests holds "path body" of each request.
 */
public class FakeApi extends ExternalResource {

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
    protected void before() throws Throwable {
        server.start();
        System.setProperty("norrador.api", url("/"));
    }

    @Override
    protected void after() {
        System.clearProperty("norrador.api");
        try {
            server.shutdown();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    public long count(String part) {
        return requests.stream().filter(r -> r.contains(part)).count();
    }
}
