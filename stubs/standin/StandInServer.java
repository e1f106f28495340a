package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the servers the app talks to (config downloads and the like), which are not part
 * of this project. One HTTP server on loopback at a free port; {@link #useAsHttpProxy()} makes it
 * the JVM's HTTP proxy, so the code's plain-http URLs reach it unchanged. It routes by path,
 * records every request, and serves {@code /resources/permission_configs_v3.zip} (a zip of the
 * {@link #ZIP_FILES} from src/main/assets, built at start) and each of those files as
 * {@code /resources/<name>}; the push reports {@code /report/active} and {@code /report/feedback}
 * answer 200 {"ret":1}; anything else is 404 unless a run adds a route.
 */
public class StandInServer {

    public static final String[] ZIP_FILES = {"cm_cn_permission.json", "cm_cn_permission_rule.json"};
    public static final String CONFIG_ZIP_PATH = "/resources/permission_configs_v3.zip";
    private static final File ASSETS = new File("src/main/assets");

    private static StandInServer sInstance;

    /** One recorded request. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final String body;
        /** Header values by lower-case name (first value each). */
        public final Map<String, String> headers = new java.util.HashMap<>();

        Request(String method, String host, String path, String query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query);
        }
    }

    /** An answer: status, content type and body. */
    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers the requests on one path. */
    public interface Route {
        Response handle(Request request) throws IOException;
    }

    private final HttpServer mServer;
    private final Map<String, Route> mRoutes = new ConcurrentHashMap<>();
    private final List<Request> mRequests = Collections.synchronizedList(new ArrayList<Request>());

    private StandInServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        final byte[] zip = buildConfigZip();
        route(CONFIG_ZIP_PATH, r -> new Response(200, "application/zip", zip));
        route("/report/active", r -> Response.text(200, "{\"ret\":1}"));
        route("/report/feedback", r -> Response.text(200, "{\"ret\":1}"));
        for (final String name : ZIP_FILES) {
            route("/resources/" + name, r -> new Response(200, "application/json", readAsset(name)));
        }
    }

    public static synchronized StandInServer get() throws IOException {
        if (sInstance == null) {
            sInstance = new StandInServer();
        }
        return sInstance;
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** Base URL on loopback, for code whose host is a setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public StandInServer useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    /** Adds or replaces the route of a path. */
    public void route(String path, Route route) {
        mRoutes.put(path, route);
    }

    public List<Request> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    public void clearRequests() {
        mRequests.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), host, path,
                exchange.getRequestURI().getRawQuery(),
                new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        mRequests.add(request);
        Route route = mRoutes.get(path);
        Response response;
        try {
            response = route == null ? Response.text(404, "not found") : route.handle(request);
        } catch (IOException | RuntimeException e) {
            response = Response.text(500, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static byte[] buildConfigZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : ZIP_FILES) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(readAsset(name));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] readAsset(String name) throws IOException {
        return Files.readAllBytes(new File(ASSETS, name).toPath());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
