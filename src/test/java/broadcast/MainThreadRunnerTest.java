/*
 * Checks MainThreadRunner's calls onto the main thread and BroadcastHelper's blocking local
 * broadcast under Robolectric. fromBackground runs a call on a new thread. await keeps idling the
 * main looper while it waits, since work posted to the main thread runs only when the test idles
 * that looper. Without those idles a background caller waiting for the main thread would get no
 * answer within its timeout.
 */
package broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MainThreadRunnerTest {

    private static <T> Future<T> fromBackground(Callable<T> call) {
        // Shutting down right after submit lets the one call finish and then ends the thread, so
        // no executor outlives the test.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<T> future = executor.submit(call);
        executor.shutdown();
        return future;
    }

    /** Runs the main looper until the background call is done. */
    private static <T> T await(Future<T> future) throws Exception {
        // The loop gives up after 5000 ms; get then waits at most one more second and throws
        // TimeoutException if the call is still not done.
        long end = System.currentTimeMillis() + 5000;
        while (!future.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return future.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void backgroundCallerGetsTheResultComputedOnTheMainThread() throws Throwable {
        Future<Thread> future = fromBackground(() -> {
            try {
                // callOnMainThread can throw any Throwable, which a Callable cannot, so it is
                // wrapped in an Exception.
                return MainThreadRunner.callOnMainThread(Thread::currentThread, 5000);
            } catch (Throwable t) {
                throw new Exception(t);
            }
        });
        // The result is the main looper's thread and not the executor's, so the call ran on the
        // main thread.
        assertSame(Looper.getMainLooper().getThread(), await(future));
        // From the test thread, which is the main looper's thread under Robolectric, the call runs
        // in place and returns that same thread within the 10 ms.
        assertSame(Thread.currentThread(), MainThreadRunner.callOnMainThread(Thread::currentThread, 10));
    }

    @Test
    public void errorsAreRethrownAndATimeoutGivesNull() throws Exception {
        // The callable's own IllegalStateException reaches the caller unwrapped.
        assertThrows(IllegalStateException.class, () -> MainThreadRunner.callOnMainThread(() -> {
            throw new IllegalStateException("boom");
        }, 10));
        Future<Object> future = fromBackground(() -> {
            try {
                // Only future.get runs on the test thread while this waits, so the main looper is
                // not idled, the posted call cannot run within 50 ms, and postAndWait gives null.
                return MainThreadRunner.postAndWait(() -> "late", 50);
            } catch (Throwable t) {
                throw new Exception(t);
            }
        });
        assertNull(future.get(5, TimeUnit.SECONDS));
        // Runs the late call now, so it does not stay queued and run during a later idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blockingBroadcastReachesLocalReceivers() {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver hand its value back to the test.
        String[] received = new String[1];
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received[0] = intent.getStringExtra("status");
            }
        }, new IntentFilter("reward.status"));
        BroadcastHelper.sendIntentBlocking(context, new Intent("reward.status").putExtra("status", "closed"));
        // received is read only after the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("closed", received[0]);
    }
}
