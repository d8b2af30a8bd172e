/*
 * The setters collect URL, headers, params and files, and build() turns them into one okhttp
 * Request wrapped in HttpClient.RequestCall. For GET the params go into the query; for POST any
 * addFile switches the body from a form to multipart, with the params added after the file parts.
 */
package cn.norrador.app.util;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds one request of HttpClient: GET puts the params into the query, POST sends them as a
 * form, or as multipart when a file is added.
 */
public class RequestBuilder {

    private final boolean post;
    private final Headers.Builder headers = new Headers.Builder();
    /**
     * Insertion order is the order fields are sent; putting a key again replaces its value but
     * keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final MultipartBody.Builder files = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private boolean hasFile;
    private String url;

    RequestBuilder(boolean post) {
        this.post = post;
    }

    /**
     * Headers.Builder.add keeps duplicates, so a header name may be sent more than once.
     */
    public RequestBuilder addHeader(String key, String value) {
        headers.add(key, value);
        return this;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Same as addParam.
     */
    public RequestBuilder addParams(String key, String value) {
        return addParam(key, value);
    }

    public RequestBuilder addParams(Map<String, String> params) {
        // A null map is ignored.
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public RequestBuilder addFile(String name, String fileName, File file) {
        // The file is read only when the request body is written, so it must still exist at send
        // time.
        files.addFormDataPart(name, fileName,
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        hasFile = true;
        return this;
    }

    public HttpClient.RequestCall build() {
        // url must have been set before this; resolve applies the AppConfig root redirect.
        HttpUrl httpUrl = HttpClient.resolve(url);
        Request.Builder builder = new Request.Builder().headers(headers.build());
        // GET ignores any added files.
        if (!post) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                urlBuilder.addQueryParameter(e.getKey(), e.getValue());
            }
            return new HttpClient.RequestCall(builder.url(urlBuilder.build()).get().build());
        }
        RequestBody body;
        // hasFile guarantees the multipart body has at least one part, which MultipartBody
        // requires.
        if (hasFile) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                files.addFormDataPart(e.getKey(), e.getValue());
            }
            body = files.build();
        } else {
            // With no params this is an empty form body, still sent as a POST.
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        }
        return new HttpClient.RequestCall(builder.url(httpUrl).post(body).build());
    }
}
