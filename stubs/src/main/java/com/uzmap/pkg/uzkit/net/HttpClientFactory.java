// Stand-in for APICloud's HttpClientFactory (com.uzmap.pkg.uzkit.net): an Apache HttpClient 4.5 for
// one request, with the request's timeout, not following redirects (the requests follow them).
package com.uzmap.pkg.uzkit.net;

import com.uzmap.pkg.uzkit.fineHttp.RequestParam;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

public class HttpClientFactory {

    /** For http:// URLs. */
    public static HttpClient createClient(RequestParam param) {
        return create(param, "http", PlainConnectionSocketFactory.getSocketFactory());
    }

    /** For https:// URLs: TLS with the system's trusted certificates and host name checks. */
    public static HttpClient createSslClient(RequestParam param) {
        return create(param, "https", SSLConnectionSocketFactory.getSocketFactory());
    }

    private static HttpClient create(RequestParam param, String scheme, ConnectionSocketFactory sockets) {
        int timeout = param.timeout * 1000;
        return HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(
                        RegistryBuilder.<ConnectionSocketFactory>create().register(scheme, sockets).build()))
                .setDefaultRequestConfig(RequestConfig.custom()
                        .setConnectTimeout(timeout).setSocketTimeout(timeout).build())
                .disableRedirectHandling()
                .build();
    }
}
