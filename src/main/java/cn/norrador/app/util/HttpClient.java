/*
 * Each factory returns a new RequestBuilder whose build() hands back a RequestCall; execute
 * enqueues that call on one shared OkHttpClient and posts every outcome to the main thread.
 * RequestBuilder calls resolve before building, so the AppConfig root redirect covers GET and POST
 * alike.
 */
package cn.norrador.app.util;

import android.os.Handler;
import android.os.Looper;

import cn.norrador.app.AppConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's HTTP client on okhttp: get(), post() and getInstance() (a POST taking headers and
 * files) start a RequestBuilder. When AppConfig.apiRoot() is set, every request goes to that
 * root, keeping its path and query.
 */
public class HttpClient {

    /**
     * One client for the whole app, so all requests share its connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    /**
     * Same as post().
     */
    public static RequestBuilder getInstance() {
        return new RequestBuilder(true);
    }

    static HttpUrl resolve(String url) {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, before any request is
        // sent.
        HttpUrl httpUrl = HttpUrl.get(url);
        String root = AppConfig.apiRoot();
        if (root == null) {
            return httpUrl;
        }
        HttpUrl target = HttpUrl.get(root);
        // Only scheme, host and port come from the root; the root's own path is ignored, and the
        // request's path and query are kept.
        return httpUrl.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    /**
     * A built request; execute sends it asynchronously.
     */
    public static class RequestCall {

        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public void execute(final HttpCallback callback) {
            // Every callback receives the id 0.
            final int id = 0;
            final Handler main = new Handler(Looper.getMainLooper());
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(() -> callback.onError(call, e, id));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // A non-2xx reply becomes an IOException so that it reaches onError, not
                        // onResponse.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code() + " " + response.message());
                        }
                        // Parsing runs here on okhttp's thread; only the posted calls run on the
                        // main thread.
                        final Object result = callback.parseNetworkResponse(response, id);
                        main.post(() -> callback.onResponse(result, id));
                    } catch (Exception e) {
                        main.post(() -> callback.onError(call, e, id));
                    } finally {
                        // The response is closed whatever happened, so parseNetworkResponse must
                        // consume the body before returning.
                        response.close();
                    }
                }
            });
        }
    }
}
