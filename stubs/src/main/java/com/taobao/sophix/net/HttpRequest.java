// Stand-in for the Sophix SDK's HTTP request: a GET to url with headers; downloads are saved to
// savePath/fileName.
package com.taobao.sophix.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {
    final String url;
    final String savePath;
    final String fileName;
    final Map<String, String> headers = new LinkedHashMap<>();

    private HttpRequest(RequestBuilder builder) {
        url = builder.url;
        savePath = builder.savePath;
        fileName = builder.fileName;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public static class RequestBuilder {
        private String url;
        private String savePath;
        private String fileName;

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder savePath(String savePath) {
            this.savePath = savePath;
            return this;
        }

        public RequestBuilder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
