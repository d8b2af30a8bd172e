package com.uzmap.pkg.uzkit.fineHttp;

import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * A request made by {@link #run()} on the calling thread. Its outcome goes to the listener: the
 * Response, or an HttpError when no request could be made.
 */
public abstract class BaseRequest implements Runnable {

    public interface Listener {
        void onResponse(Response response);

        void onError(HttpError error);
    }

    protected RequestParam param;
    protected HttpClient client;
    protected HttpRequestBase request;
    protected boolean cancelled;
    protected boolean redirected;
    protected String redirectUrl;
    private Listener listener;

    public BaseRequest(RequestParam param) {
        this.param = param;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        fetch();
    }

    /**
     * Stops the request; no Response is delivered after this, only the cancel error. The abort and
     * release() exclude each other: closing the client while an abort gives back its connection fails.
     */
    public void cancel() {
        cancelled = true;
        synchronized (this) {
            if (request != null) {
                request.abort();
            }
        }
        onError(new HttpError("request is cancelled"));
    }

    protected abstract String fetch();

    protected void onError(HttpError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    protected void deliver(Response response) {
        if (!cancelled && listener != null) {
            listener.onResponse(response);
        }
    }

    /** Percent-encodes what HttpGet rejects (spaces, non-ASCII), keeping reserved characters and escapes. */
    protected String buildUrl(String url) {
        return Uri.encode(url.trim(), ":/?#[]@!$&'()*+,;=%~");
    }

    protected void addHeaders() {
        if (param.headers != null) {
            for (Map.Entry<String, String> h : param.headers.entrySet()) {
                request.addHeader(h.getKey(), h.getValue());
            }
        }
    }

    protected JSONObject parseHeaders(Header[] headers) throws JSONException {
        JSONObject json = new JSONObject();
        for (Header h : headers) {
            json.put(h.getName(), h.getValue());
        }
        return json;
    }

    /** Keeps the answer's cookies for later requests and pages of the same site. */
    protected void handleResponse(String url, HttpResponse response) {
        for (Header h : response.getHeaders("Set-Cookie")) {
            CookieManager.getInstance().setCookie(url, h.getValue());
        }
    }

    protected String readContent(HttpEntity entity) throws IOException {
        return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
    }

    protected synchronized void release() {
        if (request != null) {
            request.releaseConnection();
        }
        if (client instanceof Closeable) {
            try {
                ((Closeable) client).close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The cache file of a URL's answer: fineHttp/ in the temp (on Android the app's cache) dir. */
    public static File cacheFile(String url) throws NoSuchAlgorithmException {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
        return new File(System.getProperty("java.io.tmpdir"), "fineHttp/" + new BigInteger(1, md5).toString(16));
    }

    protected void writeCache(String url, String content) {
        try {
            File file = cacheFile(url);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Log.w("BaseRequest", "writeCache " + url, e);
        }
    }
}
