/*
 * Stand-in for the app's web server, which is not part of this repository.
 * A small program on the JDK's built-in HTTP server, bound to 127.0.0.1 on a port given to it; its data
 * lives in memory, seeded from seed.json beside this file. Each area of the app registers its endpoints
 * from a class of its own (AuthRoutes, ...); paths are taken from the app's own helper.Utility URL_*
 * constants, so the app and this server can't disagree on them.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {
    /** The system property that the app's helper.Utility reads its base URL from. */
    public static final String BASE_URL_PROPERTY = "siantar.server";

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** One request: method, path, the query and form parameters, the caller's user (from the bearer token). */
    public static class Request {
        public final String method, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public String rest = "";
        public byte[] body = new byte[0];
        public JSONObject user;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null ? def : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (Exception e) {
                return def;
            }
        }
    }

    public static class Page {
        final String contentType;
        final byte[] body;

        public Page(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** An answer with another HTTP status than 200 (a refusal that the app reads from the error body). */
    public static class Status {
        final int code;
        final Object body;

        public Status(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final List<String[]> prefixes = new ArrayList<>();
    private final Map<String, Handler> exact = new HashMap<>();
    private final Map<String, Handler> byPrefix = new HashMap<>();
    public final Store store;

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        store = new Store();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * Binds, points the app at this server (before its Utility class is first read) and registers the
     * endpoints.
     */
    public StubServer start() throws Exception {
        System.setProperty(BASE_URL_PROPERTY, baseUrl());
        Routes.registerAll(this);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    private String pathOf(String url) {
        String p = URI.create(url.replace(" ", "%20")).getRawPath();
        return p == null || p.isEmpty() ? "/" : p;
    }

    /** An endpoint at exactly the path of the app's URL constant. */
    public void on(String url, Handler handler) {
        exact.put(pathOf(url), handler);
    }

    /** An endpoint whose URL constant the app extends with an id or a name; the rest is in request.rest. */
    public void onPrefix(String url, Handler handler) {
        String p = pathOf(url);
        byPrefix.put(p, handler);
        prefixes.add(new String[]{p});
        prefixes.sort((a, b) -> b[0].length() - a[0].length());
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            URI uri = ex.getRequestURI();
            Request r = new Request(ex.getRequestMethod(), uri.getRawPath());
            parseQuery(uri.getRawQuery(), r.params);
            ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
            r.body = readAll(ex.getRequestBody());
            String ct = r.headers.getOrDefault("content-type", "");
            if (ct.startsWith("application/x-www-form-urlencoded") || (!ct.contains("json") && !ct.contains("multipart") && r.body.length > 0)) {
                parseQuery(new String(r.body, StandardCharsets.UTF_8), r.params);
            } else if (ct.contains("json") && r.body.length > 0) {
                JSONObject body = new JSONObject(new String(r.body, StandardCharsets.UTF_8));
                for (java.util.Iterator<String> it = body.keys(); it.hasNext(); ) {
                    String k = it.next();
                    r.params.put(k, body.get(k).toString());
                }
            }
            String auth = r.headers.getOrDefault("authorization", "");
            if (auth.startsWith("Bearer ")) {
                r.user = store.userByToken(auth.substring(7).trim());
            }
            if (r.user == null && r.params.containsKey("token")) {
                r.user = store.userByToken(r.params.get("token"));
            }
            Handler h = exact.get(r.path);
            if (h == null) {
                for (String[] p : prefixes) {
                    if (r.path.startsWith(p[0])) {
                        h = byPrefix.get(p[0]);
                        r.rest = URLDecoder.decode(r.path.substring(p[0].length()), "UTF-8");
                        break;
                    }
                }
            }
            Object result;
            if (h == null) {
                status = 404;
                result = new JSONObject().put("error", true).put("success", false).put("message", "Not found: " + r.path);
            } else {
                synchronized (store) {
                    result = h.handle(r);
                }
            }
            if (result instanceof Status) {
                status = ((Status) result).code;
                result = ((Status) result).body;
            }
            if (result instanceof Page) {
                type = ((Page) result).contentType;
                out = ((Page) result).body;
            } else {
                out = String.valueOf(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = ("{\"error\":true,\"success\":false,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static void parseQuery(String q, Map<String, String> into) throws IOException {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            into.put(k, v);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return b.toByteArray();
    }

    // ---- answers in the shapes the app parses ----

    public static JSONObject ok() throws JSONException {
        return new JSONObject().put("error", false).put("success", true);
    }

    public static JSONObject ok(Object data) throws JSONException {
        return ok().put("data", data);
    }

    public static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("error", true).put("success", false)
                .put("message", message).put("error_msg", message).put("error_message", message);
    }

    public static Page html(String title, String body) {
        return new Page("text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps an uploaded image (base64) under its name in the store's "images". */
    static void keepImage(Store store, String name, String base64) throws JSONException {
        store.list("images").put(new JSONObject().put("name", name).put("data", base64.replaceAll("\\s", "")));
    }

    /** The uploaded image of that name as it was uploaded, else (a seed image) the placeholder. */
    static Page image(Store store, String name) throws Exception {
        JSONObject image = store.find("images", "name", name);
        if (image == null) return png();
        return new Page(name.endsWith(".png") ? "image/png" : "image/jpeg", java.util.Base64.getDecoder().decode(image.getString("data")));
    }

    private static byte[] placeholder;

    /** One small placeholder PNG that every image URL serves. */
    public static synchronized Page png() throws IOException {
        if (placeholder == null) {
            int w = 16;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < w; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(0x90);
                    raw.write(0xA4);
                    raw.write(0xAE);
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            byte[] buf = new byte[4096];
            int n = d.deflate(buf);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
            chunk(png, "IDAT", java.util.Arrays.copyOf(buf, n));
            chunk(png, "IEND", new byte[0]);
            placeholder = png.toByteArray();
        }
        return new Page("image/png", placeholder);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = new StubServer(port).start();
        System.out.println("Stand-in server on " + s.baseUrl());
    }
}
