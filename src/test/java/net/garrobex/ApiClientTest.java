/*
 * Runs ApiClient against a JDK HttpServer on a free local port. Tests store response bodies by
 * path; the server records each request's raw query and answers 200 with the stored body, or 404
 * for a path with none. create turns SlotApi's annotated methods into HttpCall objects, and an
 * Outcome listener records which callback fired, on which thread and with what ApiResult. Because
 * callbacks arrive on the main thread, Outcome.await keeps idling the Robolectric main looper
 * until a result is in.
 */
package net.garrobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zy.ad.net.retrofit.ano.Path;

import http.ApiResult;
import http.HttpRequest;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The net.garrobex API client against a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiClientTest {

    public static class Slot {
        public String name;
        public int count;
    }

    interface SlotApi {
        @Path("ad/cfg")
        HttpCall<Slot> config();

        @Path("slot/{id}")
        HttpCall<Slot> slot(String id);
    }

    /**
     * result stays null until onSuccess or onFailure runs, which is the condition await polls for.
     */
    private static class Outcome implements ResponseListener<Slot> {
        ApiResult<Slot> result;
        boolean success;
        Thread thread;
        String startUrl;

        @Override
        public void onSuccess(ApiResult<Slot> response) {
            done(response, true);
        }

        @Override
        public void onFailure(ApiResult<Slot> error) {
            done(error, false);
        }

        @Override
        public void onStart(HttpRequest<Slot> httpRequest) {
            startUrl = httpRequest.url;
        }

        private void done(ApiResult<Slot> r, boolean ok) {
            result = r;
            success = ok;
            thread = Thread.currentThread();
        }

        /**
         * Polls for up to 10 seconds, idling the main looper each round so callbacks posted there
         * can run; it returns at once if the callback already ran, and on timeout returns with
         * result still null.
         */
        Outcome await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (result == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            return this;
        }
    }

    private HttpServer server;
    /**
     * Concurrent maps because the server handler runs on HttpServer's own threads while the test
     * thread writes bodies and reads queries.
     */
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final Map<String, String> queries = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // String.valueOf stores the text "null" for a request without a query, since
            // ConcurrentHashMap rejects null values.
            queries.put(path, String.valueOf(exchange.getRequestURI().getRawQuery()));
            byte[] body = bodies.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer no body follows, so a path stored with "" gets a 200
            // with nothing in it, the case the empty-body test depends on.
            exchange.sendResponseHeaders(bodies.containsKey(path) ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Builds a fresh client each call; this base URL has no trailing slash, while the
     * network-failure test passes one that ends in a slash.
     */
    private SlotApi api() {
        return new ApiClient.Builder().setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort()).build()
                .create(SlotApi.class);
    }

    @Test
    public void resultComesFromTheEnvelopesDataOnTheMainThreadWithTheServersCode() throws Exception {
        // A code-0 envelope counts as success: its data object is parsed into Slot and given to
        // onSuccess.
        bodies.put("/ad/cfg", "{\"code\":0,\"message\":\"ok\",\"data\":{\"name\":\"splash\",\"count\":3}}");
        HashMap<String, String> params = new HashMap<>();
        params.put("pos", "home");
        Outcome ok = new Outcome();
        // Both the params and the header turn up in the request's query, the header value
        // form-encoded, space as + and & as %26, as the asserts below check.
        api().config().setEncrypt(true).setParams(params).addHeader("name", "a b&c").execute(ok);
        ok.await();
        assertTrue(ok.success);
        assertSame(Looper.getMainLooper().getThread(), ok.thread);
        assertEquals("splash", ok.result.data.name);
        assertEquals(3, ok.result.data.count);
        assertTrue(queries.get("/ad/cfg"), queries.get("/ad/cfg").contains("pos=home"));
        // The query also carries a p4 parameter, whose presence is all this checks.
        assertTrue(queries.get("/ad/cfg"), queries.get("/ad/cfg").contains("p4="));
        assertTrue(queries.get("/ad/cfg"), queries.get("/ad/cfg").contains("name=a+b%26c"));

        // A nonzero envelope code goes to onFailure, yet the result keeps that code and still has
        // the data parsed.
        bodies.put("/slot/7", "{\"code\":3,\"message\":\"no fill\",\"data\":{\"name\":\"none\"}}");
        Outcome refused = new Outcome();
        api().slot("7").setEncrypt(true).setSynchronous(true).execute(refused);
        refused.await();
        assertEquals(false, refused.success);
        assertEquals(3, refused.result.code);
        assertEquals("none", refused.result.data.name);
        assertTrue(refused.startUrl.contains("/slot/7"));
    }

    @Test
    public void unreadableBodyAndNetworkFailuresGoToOnFailure() throws Exception {
        // A body that is not JSON ends in onFailure with CODE_PARSE_ERROR, not an exception.
        bodies.put("/ad/cfg", "not json");
        Outcome parse = new Outcome();
        api().config().setEncrypt(true).execute(parse);
        parse.await();
        assertEquals(false, parse.success);
        assertEquals(HttpCall.CODE_PARSE_ERROR, parse.result.code);

        // An empty 200 response is treated the same way as unreadable text.
        bodies.put("/ad/cfg", "");
        Outcome empty = new Outcome();
        api().config().setEncrypt(true).execute(empty);
        empty.await();
        assertEquals(false, empty.success);
        assertEquals(HttpCall.CODE_PARSE_ERROR, empty.result.code);

        // The port is read before the server stops, so the new client points at an address nothing
        // listens on; that failure carries CODE_NET_ERROR and no data.
        int port = server.getAddress().getPort();
        server.stop(0);
        Outcome down = new Outcome();
        new ApiClient.Builder().setBaseUrl("http://127.0.0.1:" + port + "/").build().create(SlotApi.class)
                .config().setEncrypt(true).execute(down);
        down.await();
        assertEquals(false, down.success);
        assertEquals(HttpCall.CODE_NET_ERROR, down.result.code);
        assertNull(down.result.data);
    }
}
