package com.uzmap.pkg.uzkit.fineHttp;

import java.util.Map;

/**
 * What a request asks for: its URL, extra headers, timeout, and whether a good answer is cached.
 */
public class RequestParam {
    public String url;
    public Map<String, String> headers;
    /** Connect and read timeout, in seconds. */
    public int timeout = 30;
    public boolean cache;
}
