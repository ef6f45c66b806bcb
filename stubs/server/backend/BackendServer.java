package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend (the hosts named in the code: 203.0.113.10, backend.example,
 * api.example, ...), which cannot be had. A JDK HTTP server on 127.0.0.1 that answers the app's
 * JSON POST endpoints from the data files in stubs/server/data and from the request, serves the
 * images under .../image_bucket/resource/ from stubs/server/data/image_bucket/resource, and a page
 * .../name.html (the tutorial page) from stubs/server/data/name.html.
 * <p>
 * Endpoints are matched by the last segment of the path (the app's copies use different hosts and
 * path prefixes for one endpoint). Add one with {@link #handle(String, boolean, Handler)}; the data
 * files are read with {@link Call#data(String)}.
 * <p>
 * Session tokens: doLoginForGuest issues a fresh token. An endpoint that needs a token answers 400
 * when the request has no "Authorization: Bearer" token or one this server never issued (the app
 * then logs in as guest), and 401 with a renewed token in the error's "cause" when the token is
 * stale (expired by {@link #expireTokens()}).
 * Error bodies are {"code", "message", "cause"}.
 * <p>
 * Start from a test: {@code BackendServer server = BackendServer.start(); server.useAsAppServer();}
 * (the app's server setting, system property app.server.url, then points every request at it).
 * From the command line: {@code java ... backend.BackendServer [port]}.
 */
public class BackendServer {
    /** System property read by the app's VolleyQueue.rewriteUrl (the server setting). */
    public static final String SERVER_URL_PROPERTY = "app.server.url";
    private static final String IMAGE_PATH = "/image_bucket/resource/";

    /** Does the work of one endpoint; returns the object written as the JSON answer. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** An error answer: HTTP status code, message and cause. */
    public static class Failure extends Exception {
        final int code;
        final String cause;

        public Failure(int code, String message, String cause) {
            super(message);
            this.code = code;
            this.cause = cause;
        }
    }

    /** One request to an endpoint. */
    public class Call {
        public final String path;
        public final JsonObject body;

        Call(String path, JsonObject body) {
            this.path = path;
            this.body = body;
        }

        /** The data file stubs/server/data/&lt;name&gt; parsed as JSON, or null when it is missing. */
        public JsonElement data(String name) throws IOException {
            File file = new File(dataDir, name);
            if (!file.isFile()) return null;
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }

        /** The body's int field, or the fallback when it is absent. */
        public int intField(String name, int fallback) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? fallback : e.getAsInt();
        }

        public String stringField(String name, String fallback) {
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? fallback : e.getAsString();
        }
    }

    private final HttpServer http;
    private final File dataDir;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, Boolean> needsToken = new ConcurrentHashMap<>();
    private final Map<String, Boolean> tokens = new ConcurrentHashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private String previousServerUrl;
    /** Requests answered, by endpoint name (what tests look at). */
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();

    private BackendServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        Endpoints.register(this);
        http.start();
    }

    /** Starts on 127.0.0.1 on a free port with the data in stubs/server/data. */
    public static BackendServer start() throws IOException {
        return start(0);
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, new File(System.getProperty("backend.data", "stubs/server/data")));
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Sets the app's server setting to this server. */
    public BackendServer useAsAppServer() {
        previousServerUrl = System.getProperty(SERVER_URL_PROPERTY);
        System.setProperty(SERVER_URL_PROPERTY, url());
        return this;
    }

    public void stop() {
        if (url().equals(System.getProperty(SERVER_URL_PROPERTY))) {
            if (previousServerUrl == null) System.clearProperty(SERVER_URL_PROPERTY);
            else System.setProperty(SERVER_URL_PROPERTY, previousServerUrl);
        }
        http.stop(0);
    }

    /** Adds (or replaces) the endpoint whose path ends in /name. */
    public void handle(String name, boolean tokenRequired, Handler handler) {
        handlers.put(name, handler);
        needsToken.put(name, tokenRequired);
    }

    /** A fresh valid session token. */
    public String issueToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, Boolean.TRUE);
        return token;
    }

    /** Makes every token issued so far stale: the next request with one gets a 401. */
    public void expireTokens() {
        tokens.replaceAll((token, valid) -> Boolean.FALSE);
    }

    /** The time the sync endpoints hand back as lastSyncTime. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            int image = path.indexOf(IMAGE_PATH);
            if (image >= 0) {
                String file = path.substring(image + IMAGE_PATH.length());
                serveFile(exchange, new File(dataDir, "image_bucket/resource"), file,
                        file.endsWith(".png") ? "image/png" : "image/jpeg");
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.endsWith(".html")) {
                serveFile(exchange, dataDir, name, "text/html; charset=utf-8");
                return;
            }
            Handler handler = handlers.get(name);
            if (handler == null) {
                reply(exchange, 404, error(404, "No such endpoint: " + name, ""));
                return;
            }
            hits.merge(name, 1, Integer::sum);
            try {
                if (needsToken.get(name)) checkToken(exchange.getRequestHeaders().getFirst("Authorization"));
                String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                JsonElement body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                Object answer = handler.handle(new Call(path, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject()));
                reply(exchange, 200, gson.toJson(answer));
            } catch (Failure f) {
                reply(exchange, f.code, error(f.code, f.getMessage(), f.cause));
            }
        } catch (Exception e) {
            reply(exchange, 500, error(500, String.valueOf(e), ""));
        } finally {
            exchange.close();
        }
    }

    private void checkToken(String authorization) throws Failure {
        String token = authorization != null && authorization.startsWith("Bearer ")
                ? authorization.substring("Bearer ".length()).trim() : "";
        if (token.isEmpty()) {
            throw new Failure(400, "Required field token is missing or empty.", "");
        }
        Boolean valid = tokens.get(token);
        if (valid == null) {
            throw new Failure(400, "Invalid token: no session was issued for it.", "");
        }
        if (!valid) {
            tokens.remove(token);
            throw new Failure(401, "Your session has expired. A new session token is in the cause.", issueToken());
        }
    }

    private void serveFile(HttpExchange exchange, File dir, String name, String type) throws IOException {
        File file = new File(dir, name);
        if (name.contains("..") || !file.isFile()) {
            reply(exchange, 404, error(404, "No such file: " + name, ""));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String error(int code, String message, String cause) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("cause", cause);
        o.add("data", new JsonObject());
        return o.toString();
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    /** Answer envelope {"code": 200, "message", key: value}. */
    public static JsonObject ok(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("message", "Success");
        o.add(key, value);
        return o;
    }

    static JsonArray array(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in at " + server.url() + " (set -D" + SERVER_URL_PROPERTY + "=" + server.url() + ")");
    }
}
