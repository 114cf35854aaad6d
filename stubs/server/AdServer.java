// Stand-in for the app's own ad server (AdUrls' saad and smad hosts), which can't be had here: a small JDK
// HttpServer on 127.0.0.1 that answers the ad layer's endpoints from the data files in ad/ beside this file
// (schedule ad/cfg, ad/cards, ads/zy, ad/preload, sdk/pm) and takes its reports (e/report, rewarded-video/report,
// sdk/crepo, sdk/debug) with {"code":0}. The ad layer reaches it when the system property com.torbedor.ad.host names
// its url (see AdUrls).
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdServer {
    public static final String HOST_PROPERTY = "com.torbedor.ad.host";
    /** The data files, read from the project's folder (the working directory of runs and tests). */
    static final Path DATA_DIR = Paths.get("stubs", "server", "ad");

    private final HttpServer server;
    /** Paths (with query, then a space and the decoded form posted, if any) of the reports received, in order. */
    private final List<String> reports = new CopyOnWriteArrayList<>();

    private AdServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free loopback port and points the ad layer at it. */
    public static AdServer start() throws IOException {
        AdServer ads = new AdServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        ads.data("/ad/cfg", "cfg.json");
        ads.data("/ad/cards", "cards.json");
        ads.data("/ads/zy", "zy.json");
        ads.data("/ad/preload", "preload.json");
        ads.data("/sdk/pm", "pm.json");
        for (String report : new String[] {"/e/report", "/rewarded-video/report", "/sdk/crepo", "/sdk/debug"}) {
            ads.server.createContext(report, ads::report);
        }
        ads.server.start();
        System.setProperty(HOST_PROPERTY, ads.url());
        return ads;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<String> reports() {
        return reports;
    }

    public void stop() {
        System.clearProperty(HOST_PROPERTY);
        server.stop(0);
    }

    private void data(String path, String file) {
        server.createContext(path, exchange -> {
            // A request naming a pid that has a data file of its own ("zy-<pid>.json") gets that file.
            String pid = param(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "pid");
            Path data = DATA_DIR.resolve(file.replace(".json", "-" + pid + ".json"));
            if (pid == null || !Files.isRegularFile(data)) {
                data = DATA_DIR.resolve(file);
            }
            if (Files.isRegularFile(data)) {
                // "{{host}}" in a data file names this server (report and media addresses).
                answer(exchange, 200, new String(Files.readAllBytes(data), StandardCharsets.UTF_8).replace("{{host}}", url()));
            } else {
                answer(exchange, 404, "{\"code\":404,\"msg\":\"no data file " + file + "\"}");
            }
        });
    }

    private void report(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        // A posted form (the g-url reports' bids and video JSON) follows the address, decoded.
        reports.add(exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query)
                + (body.isEmpty() ? "" : " " + URLDecoder.decode(body, StandardCharsets.UTF_8)));
        answer(exchange, 200, "{\"code\":0,\"msg\":\"ok\"}");
    }

    /** The value of name in a form or query string, or null. */
    private static String param(String form, String name) {
        for (String pair : form.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
