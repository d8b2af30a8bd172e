// Stand-in for the Sophix SDK's HTTP response: status, headers (names matched ignoring case), body.
package com.taobao.sophix.net;

import java.util.List;
import java.util.Map;

public class HttpResponse2 {
    public int statusCode;
    public Map<String, List<String>> headers;
    public byte[] body;
}
