/*
 * Stand-in for the company's backend (the server the app calls through HttpNew and Retrofit).
 * It keeps its data in memory, seeded from stubs/backend/seed.json, and serves every call of
 * shared/api.md at "/" on 127.0.0.1. SMS and e-mail codes are printed to the console.
 *
 * Start it from /work/main (after the app's classes are compiled):
 *   java -cp target/classes:$(cat target/cp.txt) backend.BackendServer 8080 [seed.json path]
 * Tests: BackendServer server = BackendServer.start(0); ... server.getPort() ... server.stop();
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String DEFAULT_SEED = "stubs/backend/seed.json";
    /** appId values the app sends (Config.APPID, LoginActivity.CLIENT_KEY, the biometric client id). */
    static final List<String> APP_IDS = List.of("YOUR_APP_ID", "YOUR_CLIENT_KEY", "YOUR_CLIENT_ID");
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    /** N: no token read; OPTIONAL: a valid token names the user; Y: 401 without a valid token. */
    static final int N = 0, OPTIONAL = 1, Y = 2;

    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    static final class Route {
        final int auth;
        final Handler handler;

        Route(int auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** One request: its merged parameters, the signed-in user (or null) and the caller's address. */
    static final class Req {
        final Map<String, JsonElement> params;
        final Store.Account user;
        final String token;
        final InetAddress remote;

        Req(Map<String, JsonElement> params, Store.Account user, String token, InetAddress remote) {
            this.params = params;
            this.user = user;
            this.token = token;
            this.remote = remote;
        }

        boolean has(String key) {
            JsonElement e = params.get(key);
            return e != null && !e.isJsonNull() && !s(key).isEmpty();
        }

        String s(String key) {
            JsonElement e = params.get(key);
            if (e == null || e.isJsonNull()) return "";
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        long l(String key) {
            try {
                return new BigDecimal(s(key).trim()).longValue();
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        double d(String key) {
            try {
                return Double.parseDouble(s(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean b(String key) {
            String v = s(key).trim();
            return "true".equalsIgnoreCase(v) || "1".equals(v);
        }

        /** A JSON array sent as such, or as a JSON string in a form field. */
        JsonArray arr(String key) {
            JsonElement e = params.get(key);
            if (e != null && e.isJsonArray()) return e.getAsJsonArray();
            try {
                JsonElement parsed = JsonParser.parseString(s(key));
                return parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
            } catch (RuntimeException ex) {
                return new JsonArray();
            }
        }
    }

    /** An HTTP status and a JSON body. */
    static final class Reply {
        final int code;
        final JsonElement body;

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<String> sentCodes = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();
    private Http http;

    BackendServer(Store store) {
        this.store = store;
        new AccountApi(this).register(routes);
        new WorkApi(this).register(routes);
        new LeaveApi(this).register(routes);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, args.length > 1 ? args[1] : DEFAULT_SEED);
        // the server's threads are daemons (so tests never hang on them): keep the JVM up
        Thread.currentThread().join();
    }

    /** Starts on 127.0.0.1 (port 0 = a free port) with the default seed file. */
    public static BackendServer start(int port) throws IOException {
        return start(port, DEFAULT_SEED);
    }

    public static BackendServer start(int port, String seedPath) throws IOException {
        BackendServer server;
        try (Reader seed = openSeed(seedPath)) {
            server = new BackendServer(new Store(seed));
        }
        server.http = new Http(port, server::exchange);
        System.out.println("Backend stand-in listening at http://127.0.0.1:" + server.getPort() + "/");
        return server;
    }

    /** The seed file, or backend/seed.json on the class path when the file is not there. */
    private static Reader openSeed(String seedPath) throws IOException {
        Path path = Paths.get(seedPath);
        if (Files.exists(path)) return Files.newBufferedReader(path, StandardCharsets.UTF_8);
        InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json");
        if (in == null) throw new IOException("seed file not found: " + path.toAbsolutePath());
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    public int getPort() {
        return http.port();
    }

    public void stop() {
        http.close();
    }

    /** Every SMS/e-mail code sent so far, oldest first. */
    public List<String> sentCodes() {
        synchronized (sentCodes) {
            return new ArrayList<>(sentCodes);
        }
    }

    /** The last SMS/e-mail code sent, or null. */
    public String lastCode() {
        synchronized (sentCodes) {
            return sentCodes.isEmpty() ? null : sentCodes.get(sentCodes.size() - 1);
        }
    }

    /** The push channel an account registered (employeeSetNotificationInfo): {notificationType, notificationCode}. */
    public String[] notificationInfo(String countryCode, String mobileNo) {
        synchronized (store) {
            Store.Account a = store.accountByMobile(countryCode, mobileNo);
            return new String[] {a.notificationType, a.notificationCode};
        }
    }

    /** Stands in for the SMS and e-mail services: makes a 6-digit code and prints it. */
    String sendCode(String channel, String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.add(code);
        System.out.println("[" + channel + "] " + to + ": code " + code);
        return code;
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private Reply exchange(Http.Request req) {
        String path = normalise(decode(req.path));
        Reply reply;
        try {
            reply = dispatch(req, path);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, fail("serverError"));
        }
        System.out.println("[http] " + req.method + " /" + path + " -> " + reply.code);
        return reply;
    }

    /** "//employeeGetTime/" and "/employee//unregister" become "employeeGetTime" and "employee/unregister". */
    static String normalise(String path) {
        String p = path.replaceAll("/+", "/");
        if (p.startsWith("/")) p = p.substring(1);
        if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private static String decode(String raw) {
        try {
            return URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return raw;
        }
    }

    private Reply dispatch(Http.Request req, String path) throws Exception {
        Route route = routes.get(path);
        if (route == null) return new Reply(404, fail("notFound"));
        Map<String, JsonElement> params = new LinkedHashMap<>();
        parseForm(req.query, params);
        String body = new String(req.body, StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
        } else if (body.contains("=")) {
            parseForm(body, params);
        }
        String header = req.header("Authorization");
        String token = header == null ? null : header.replaceFirst("(?i)^Bearer\\s+", "").trim();
        synchronized (store) {
            Store.Account user = null;
            if (route.auth != N && token != null) {
                Long id = store.tokens.get(token);
                user = id == null ? null : store.account(id);
            }
            if (route.auth == Y && user == null) return new Reply(401, fail("tokenTimeOut"));
            return route.handler.handle(new Req(params, user, token, req.remote));
        }
    }

    private static void parseForm(String raw, Map<String, JsonElement> params) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(k, "UTF-8"), new JsonPrimitive(URLDecoder.decode(v, "UTF-8")));
            } catch (IllegalArgumentException | IOException e) {
                params.put(k, new JsonPrimitive(v));
            }
        }
    }

    // ---- JSON helpers shared by the API classes ----

    /** A JSON object from key/value pairs; values may be String, Number, Boolean, JsonElement, collections or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(tree(x));
            return a;
        }
        return GSON.toJsonTree(v);
    }

    static JsonObject fail(String message) {
        return obj("status", "fail", "message", message);
    }

    static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    static Reply success(String message, Object... more) {
        JsonObject o = obj("status", "success", "message", message);
        for (int i = 0; i < more.length; i += 2) o.add((String) more[i], tree(more[i + 1]));
        return ok(o);
    }

    static Reply failure(String message) {
        return ok(fail(message));
    }

    /** HttpResult {status, message, data}. */
    static Reply result(String status, String message, Object data) {
        return ok(obj("status", status, "message", message, "data", data));
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
