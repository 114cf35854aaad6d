// Stand-in for the app's own server (the EVA host), which can't be had here: a small JDK HttpServer on 127.0.0.1
// that answers the app's account and new-user task APIs in the server's envelope {"code", "msg", "body"}, and serves
// the demo page's picture (static/ beside this file) and a plain page at its root. The app reaches it when the system
// property com.torbedor.eva.host names its url (see url()).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class EvaServer {
    public static final String HOST_PROPERTY = "com.torbedor.eva.host";

    /** The money the new-user task pays in all, in yuan. */
    static final String NEW_USER_TASK_MONEY = "0.30";

    private final HttpServer server;
    private final AtomicInteger nextUserId = new AtomicInteger(100001);
    /** Visitors by device number: one visitor per device. */
    private final Map<String, JSONObject> visitors = new ConcurrentHashMap<>();

    private EvaServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free loopback port and points the app at it. */
    public static EvaServer start() throws IOException {
        EvaServer eva = new EvaServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        eva.server.createContext("/eva/api/account/visitor", eva::visitor);
        eva.server.createContext("/eva/api/task/newUser", eva::newUserTask);
        eva.server.createContext("/static/", EvaServer::file);
        eva.server.createContext("/", exchange -> send(exchange, 404, "text/plain; charset=utf-8",
                "/".equals(exchange.getRequestURI().getPath()) ? "eva server" : "not found"));
        eva.server.start();
        System.setProperty(HOST_PROPERTY, eva.url());
        return eva;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int visitorCount() {
        return visitors.size();
    }

    public void stop() {
        System.clearProperty(HOST_PROPERTY);
        server.stop(0);
    }

    /**
     * POST app_id, device_no: the device's visitor account, made on its first registration. Without a device number
     * (no consent to read it yet) every registration is a new visitor.
     */
    private void visitor(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String device = form.get("device_no");
        if (!"POST".equals(exchange.getRequestMethod()) || form.get("app_id") == null || form.get("app_id").isEmpty()) {
            answer(exchange, 1, "app_id is required", null);
            return;
        }
        if (device == null || device.isEmpty()) {
            device = "anonymous-" + UUID.randomUUID();
        }
        JSONObject account = visitors.computeIfAbsent(device, d -> {
            JSONObject a = new JSONObject();
            try {
                a.put("status", 1);
                a.put("user_id", String.valueOf(nextUserId.getAndIncrement()));
                a.put("zyeid", UUID.randomUUID().toString().replace("-", ""));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            return a;
        });
        answer(exchange, 0, "ok", account);
    }

    /** GET, with the common url params: the task is shown to a visitor this server registered. */
    private void newUserTask(HttpExchange exchange) throws IOException {
        String user = parse(exchange.getRequestURI().getRawQuery()).get("usr");
        boolean visitor = false;
        for (JSONObject account : visitors.values()) {
            visitor |= account.optString("user_id").equals(user);
        }
        JSONObject task = new JSONObject();
        try {
            task.put("show", visitor);
            task.put("totalMoney", visitor ? NEW_USER_TASK_MONEY : "0");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(exchange, 0, "ok", task);
    }

    /** GET /static/NAME: the file NAME from static/ beside this file. */
    private static void file(HttpExchange exchange) throws IOException {
        Path file = Paths.get("stubs", "server", "static", exchange.getRequestURI().getPath().substring("/static/".length()));
        if (Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "not found");
        }
    }

    static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The decoded values of a query or form string (null: none). */
    static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<>();
        if (query == null) {
            return values;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int code, String msg, JSONObject body) throws IOException {
        JSONObject envelope = new JSONObject();
        try {
            envelope.put("code", code);
            envelope.put("msg", msg);
            envelope.put("body", body == null ? JSONObject.NULL : body);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        send(exchange, 200, "application/json; charset=utf-8", envelope.toString());
    }
}
