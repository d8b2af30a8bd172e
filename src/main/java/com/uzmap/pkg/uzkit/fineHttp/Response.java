/*
 * Holds one HTTP answer as the request fills it in: the status is fixed at construction, and
 * headers, content and error are set afterward. success looks at the status alone: 204 counts as
 * success and 304 does not.
 */
package com.uzmap.pkg.uzkit.fineHttp;

import org.json.JSONObject;

/**
 * An answer: its status and headers, the body as content when the status is 2xx, else as error.
 */
public class Response {
    private final int statusCode;
    private JSONObject headers;
    private String content;
    private String error;

    public Response(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * The range is 200 to 299; whether content or error was set plays no part.
     */
    public boolean success() {
        return statusCode >= 200 && statusCode < 300;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public JSONObject getHeaders() {
        return headers;
    }

    public void setHeaders(JSONObject headers) {
        this.headers = headers;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
