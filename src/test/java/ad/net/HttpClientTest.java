/*
 * Exercises HttpClient.enqueue against a JDK HttpServer on a free loopback port. The /report
 * handler answers 201 and echoes the method and body. A single call therefore checks both that the
 * POST body was sent and that status and text come back. An unknown path checks that a 404 still
 * arrives through onResponse, and the stopped server checks that an IOException arrives through
 * onFailure. Recorder keeps the last callback and its thread, and await runs the main looper until
 * one arrives.
 */
package ad.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The ad layer's HTTP client against a local server: callbacks arrive on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClientTest {

    /**
     * thread doubles as the done flag. Each callback sets it after storing its result.
     */
    private static class Recorder implements HttpCallback2 {
        HttpResponse2 response;
        Exception failure;
        Thread thread;

        @Override
        public void onResponse(BaseRequest request, HttpResponse2 response) {
            this.response = response;
            thread = Thread.currentThread();
        }

        @Override
        public void onFailure(BaseRequest request, Exception e) {
            failure = e;
            thread = Thread.currentThread();
        }

        Recorder await() throws InterruptedException {
            // Gives up after 10 s without failing. A missing callback then shows up in the asserts
            // as a null thread or response.
            long end = System.currentTimeMillis() + 10000;
            while (thread == null && System.currentTimeMillis() < end) {
                // Runs the queued main-thread tasks, where the callbacks are expected, then sleeps
                // 5 ms while the request proceeds.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            return this;
        }
    }

    @Test
    public void postsTheBodyAndDeliversStatusAndTextOrTheFailureOnTheMainThread() throws Exception {
        // Port 0 lets the OS pick a free port. The second 0 asks for the default backlog.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            byte[] out = (exchange.getRequestMethod() + ":" + new String(in, StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent with the headers, so the client reads a fixed-length
            // body.
            exchange.sendResponseHeaders(201, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
        try {
            Recorder ok = new Recorder();
            HttpClient.enqueue(new HttpRequest(url, HttpTypes.HttpMethod.POST,
                    "pos=home&ev=show".getBytes(StandardCharsets.UTF_8)), ok);
            ok.await();
            // The callback must run on the main looper's thread.
            assertSame(Looper.getMainLooper().getThread(), ok.thread);
            assertNull(ok.failure);
            assertEquals(201, ok.response.getCode());
            assertEquals("POST:pos=home&ev=show", ok.response.getBody());

            Recorder missing = new Recorder();
            // An unknown path gets the server's 404, which is delivered as a response and not as a
            // failure.
            HttpClient.enqueue(new HttpRequest(url.replace("/report", "/none"), HttpTypes.HttpMethod.GET, null), missing);
            missing.await();
            assertEquals(404, missing.response.getCode());
        } finally {
            // The server is stopped in finally, so the port is released even if an assert fails.
            // The request below depends on the server being down.
            server.stop(0);
        }

        Recorder down = new Recorder();
        // The same URL after the stop: the connection fails, so onFailure gets an IOException and
        // no response.
        HttpClient.enqueue(new HttpRequest(url, HttpTypes.HttpMethod.GET, null), down);
        down.await();
        assertSame(Looper.getMainLooper().getThread(), down.thread);
        assertTrue(down.failure instanceof java.io.IOException);
        assertNull(down.response);
    }
}
