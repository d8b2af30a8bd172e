// Stand-in for APICloud's HttpClientFactory (com.uzmap.pkg.uzkit.net): an Apache HttpClient 4.5 for
// one request, with the request's timeout, not following redirects (the requests follow them).
package com.uzmap.pkg.uzkit.net;

import com.uzmap.pkg.uzkit.fineHttp.RequestParam;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public class HttpClientFactory {

    /** For http:// URLs. */
    public static HttpClient createClient(RequestParam param) {
        return create(param, "http", PlainConnectionSocketFactory.getSocketFactory());
    }

    /** For https:// URLs: TLS with the system's trusted certificates and host name checks. */
    public static HttpClient createSslClient(RequestParam param) {
        return create(param, "https", new TlsSocketFactory());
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

    /**
     * TLS over the platform's default SSL sockets, the host name checked in the handshake (httpclient's
     * own SSLConnectionSocketFactory needs verifier classes that Android's framework shadows).
     */
    private static class TlsSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
                                    InetSocketAddress local, HttpContext context) throws IOException {
            if (local != null) {
                socket.bind(local);
            }
            socket.connect(remote, timeout);
            return createLayeredSocket(socket, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            SSLSocket ssl = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory()
                    .createSocket(socket, target, port, true);
            SSLParameters params = ssl.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(params);
            ssl.startHandshake();
            return ssl;
        }
    }
}
