// Stand-in for the app's backend server: a small HTTP server on 127.0.0.1 that routes by path
// only (the app's HttpClient swaps scheme/host/port for the configured root) and answers from the
// in-memory store of Backend, seeded from stubs/server/data.json at each start.
package norrador.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes each request by path. Paths under /files/ serve stored uploads. For any other path, the
 * query and then the body are parsed into params, so body values win on the same key. Files from
 * multipart file parts or an octet-stream body go to uploads, and Backend.answer builds the reply.
 * A null answer gives 404 and a RuntimeException gives 500 as plain text. Binding to port 0 lets
 * start pick a free port, which root reports, and the daemon threads let the process exit.
 */
public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;

    private BackendServer(HttpServer http, ExecutorService pool, Backend backend) {
        this.http = http;
        this.pool = pool;
        this.backend = backend;
    }

    /** Starts on a free port of 127.0.0.1 with data.json (relative to the working directory) loaded fresh. */
    public static BackendServer start() throws IOException {
        JsonObject db;
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/data.json"), StandardCharsets.UTF_8)) {
            db = new JsonParser().parse(in).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        BackendServer server = new BackendServer(http, pool, new Backend(db));
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start().root());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json;charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                out = backend.file(path.substring(7));
                type = "application/octet-stream";
            } else {
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> uploads = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), params);
                body(ex, params, uploads);
                JsonObject answer = backend.answer(path, params, uploads, ex.getRequestHeaders().getFirst("Host"));
                out = answer == null ? null : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
            if (out == null) {
                code = 404;
                out = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain;charset=utf-8";
            }
        } catch (RuntimeException e) {
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain;charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Reads a urlencoded form, a multipart form (file parts go to uploads) or a raw octet-stream file. */
    private static void body(HttpExchange ex, Map<String, String> params, Map<String, byte[]> uploads) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        byte[] body = buf.toByteArray();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b >= 0) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote("--" + type.substring(b + 9).replace("\"", "")))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher m = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
                if (!m.find()) continue;
                byte[] value = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0))
                        .getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, h).contains("filename=")) uploads.put(m.group(1), value);
                else params.put(m.group(1), new String(value, StandardCharsets.UTF_8));
            }
        } else if (type.contains("octet-stream")) {
            if (body.length > 0) uploads.put("file", body);
        } else {
            form(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    private static void form(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
