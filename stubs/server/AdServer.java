// Stand-in for the app's own ad server (AdUrls' saad and smad hosts), which can't be had here: a small JDK
// HttpServer on 127.0.0.1 that answers the ad layer's endpoints from the data files in ad/ beside this file
// (schedule ad/cfg, ad/cards, ads/zy, ad/preload, sdk/pm; a request whose pid has its own file NAME.PID.json gets
// that one) and takes its reports (e/report, rewarded-video/report,
// sdk/crepo, sdk/debug) with {"code":0}; {{host}} in a data file stands for this server's url, /material/NAME serves
// the creative file ad/material/NAME, and /apk/ad-app.apk an advertised app (the build makes it from ad/apk; from
// byte N on, as 206, for a Range "bytes=N-"). The ad layer reaches it when the system property com.torbedor.ad.host
// names its url (see AdUrls).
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
        ads.server.createContext("/apk/ad-app.apk", AdServer::apk);
        ads.server.createContext("/material/", ads::material);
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
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A request whose pid has its own data file (ads/zy for pid ssp_SCREEN: zy.ssp_SCREEN.json) gets that.
            String pid = EvaServer.parse(request + "&" + exchange.getRequestURI().getRawQuery()).get("pid");
            Path data = DATA_DIR.resolve(file.replace(".json", "." + pid + ".json"));
            if (pid == null || !Files.isRegularFile(data)) {
                data = DATA_DIR.resolve(file);
            }
            if (Files.isRegularFile(data)) {
                // "{{host}}" in a data file names this server (report, media and landing addresses).
                answer(exchange, 200, new String(Files.readAllBytes(data), StandardCharsets.UTF_8).replace("{{host}}", url()));
            } else {
                answer(exchange, 404, "{\"code\":404,\"msg\":\"no data file " + file + "\"}");
            }
        });
    }

    private void material(HttpExchange exchange) throws IOException {
        Path file = DATA_DIR.resolve("material").resolve(exchange.getRequestURI().getPath().substring("/material/".length()));
        if (!Files.isRegularFile(file)) {
            answer(exchange, 404, "{\"code\":404}");
            return;
        }
        EvaServer.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
    }

    private void report(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        // A posted form (the g-url reports' bids and video JSON) follows the address, decoded.
        reports.add(exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query)
                + (body.isEmpty() ? "" : " " + URLDecoder.decode(body, StandardCharsets.UTF_8)));
        answer(exchange, 200, "{\"code\":0,\"msg\":\"ok\"}");
    }

    private static void apk(HttpExchange exchange) throws IOException {
        byte[] apk = Files.readAllBytes(Paths.get("target", "ad-app.apk"));
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        exchange.sendResponseHeaders(range == null ? 200 : 206, apk.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(apk, from, apk.length - from);
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        EvaServer.send(exchange, status, "application/json; charset=utf-8", body);
    }
}
