/*
 * Runs a Callable on the main thread and hands its result or exception back to the calling thread.
 * A caller already on the main looper runs the callable inline. Any other caller posts it to a
 * shared main-thread Handler and blocks on a latch until it finishes or the timeout passes.
 */
package broadcast;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class MainThreadRunner {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static <T> T callOnMainThread(Callable<T> callable, int timeoutMillis) throws Throwable {
        // Inline execution matters here: posting from the main thread and then waiting would block
        // the very thread that must run the callable, so every such call would sit out the full
        // timeout.
        if (mainHandler.getLooper() == Looper.myLooper()) {
            return callable.call();
        } else {
            return postAndWait(callable, timeoutMillis);
        }
    }

    /**
     * Runs the callable on the main thread and waits up to the timeout; rethrows what the callable threw.
     */
    public static <T> T postAndWait(final Callable<T> callable, int timeoutMillis) throws Throwable {
        final AtomicReference<T> result = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    result.set(callable.call());
                } catch (Throwable t) {
                    error.set(t);
                }
                latch.countDown();
            }
        });

        try {
            // On timeout or interruption the method carries on. It returns whatever has been
            // stored so far, which is null if the callable has not finished yet.
            latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }

        Throwable error2 = error.get();
        if (error2 != null) throw error2;
        return result.get();
    }
}
