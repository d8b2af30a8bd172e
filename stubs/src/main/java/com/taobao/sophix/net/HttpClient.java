// Stand-in for the Sophix SDK's HTTP client: blocking GETs over HttpURLConnection.
package com.taobao.sophix.net;

import com.taobao.sophix.download.DownloadCallback;
import com.taobao.sophix.util.Log2;
import com.taobao.sophix.util.PatchCrypto;
import com.taobao.sophix.util.SignUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;

public class HttpClient {

    /** The answer to the request, or null when none came (logged under tag). */
    public static HttpResponse2 execute(HttpRequest request, String tag) {
        HttpURLConnection conn = null;
        try {
            conn = open(request);
            HttpResponse2 response = new HttpResponse2();
            response.statusCode = conn.getResponseCode();
            response.headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null) {
                    response.headers.put(e.getKey(), e.getValue());
                }
            }
            InputStream in = response.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                PatchCrypto.copy(in, body);
                response.body = body.toByteArray();
            }
            Log2.debug("HttpClient", tag, "url", request.url, "status", response.statusCode);
            return response;
        } catch (IOException e) {
            Log2.warn("HttpClient", tag + " failed", "url", request.url, "error", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Saves a 200 answer to savePath/fileName and reports it with its HMAC under appSecret. */
    public static void download(HttpRequest request, DownloadCallback callback, String appSecret) {
        File file = new File(request.savePath, request.fileName);
        HttpURLConnection conn = null;
        int code = -1;
        String message = null;
        String hmac = null;
        try {
            conn = open(request);
            code = conn.getResponseCode();
            message = conn.getResponseMessage();
            if (code == 200) {
                Mac mac = SignUtils.mac(appSecret);
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        mac.update(buf, 0, n);
                    }
                }
                hmac = SignUtils.hex(mac.doFinal());
            }
        } catch (Exception e) {
            message = e.toString();
            file.delete();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (hmac != null) {
            callback.onDownloadSuccess(file.getAbsolutePath(), hmac);
        } else {
            callback.onDownloadFailed(request.url, code, message);
        }
    }

    private static HttpURLConnection open(HttpRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        for (Map.Entry<String, String> h : request.headers.entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        return conn;
    }
}
