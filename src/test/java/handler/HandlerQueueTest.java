/*
 * Checks two parts of the handler package: LifoDeque hands items back newest first, and the
 * HandlerWorker that KeyedRegistry gives for a key runs posted tasks on a thread of that name,
 * drops a delayed task cancelled in time, and refuses new tasks once its localHandler is gone.
 */
package handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cache.KeyedRegistry;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HandlerQueueTest {
    @Test
    public void lifoDequeTakesTheLastOfferedFirst() {
        LifoDeque<String> deque = new LifoDeque<>();
        deque.offer("a");
        deque.offer("b");
        deque.offer("c");
        assertEquals("c", deque.remove());
        assertEquals("b", deque.remove());
        assertEquals("a", deque.remove());
    }

    @Test
    public void namedWorkerRunsTasksOnItsOwnThreadAndCancels() throws Exception {
        // Asking twice with one key must return the same worker, so both calls share one thread.
        HandlerWorker worker = KeyedRegistry.getInstance().getItem("reader-io");
        assertSame(worker, KeyedRegistry.getInstance().getItem("reader-io"));

        AtomicReference<String> thread = new AtomicReference<>();
        CountDownLatch ran = new CountDownLatch(1);
        Runnable cancelled = () -> thread.set("cancelled task ran");
        assertTrue(worker.postTaskDelayed(cancelled, 200));
        worker.cancelTask(cancelled);
        assertTrue(worker.postTask(() -> {
            thread.compareAndSet(null, Thread.currentThread().getName());
            ran.countDown();
        }));
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // 400 ms is twice the 200 ms delay of the cancelled task; had cancelTask failed, that task
        // would have run and overwritten the thread name with its own text.
        Thread.sleep(400);
        assertEquals("reader-io", thread.get());

        // With no handler left, postTask reports false rather than running the task.
        worker.localHandler = null;
        assertFalse(worker.postTask(() -> { }));
    }
}
