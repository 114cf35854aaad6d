/*
 * Lazily builds one shared fixed-size pool for request work and hands it out through getExecutor,
 * which creates it on first use and again after shutdown. The volatile field and the class lock
 * work together as double-checked locking, and execute2 submits under that same lock. shutdown
 * stops the current pool without clearing the field, and the next getExecutor call replaces it.
 * Threads come from RequestThreadFactory.
 */
package ad.core2;

import com.torbedor.app.PluginRely;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ad.util.DeviceInfo;
import ad.util.UserBucket;

public class RequestThreadPool {
    public static final String threadNamePrefix = "RequestThreadPool-";
    
    /**
     * Volatile so the unlocked fast path in getExecutor sees a fully built pool; every read casts
     * it to ExecutorService, so it must only hold such a pool.
     */
    public static volatile Executor sharedExecutor = null;
    
    public static Executor createExecutor() {
        int cpuCoresNum = DeviceInfo.getCpuCount();
        if (cpuCoresNum <= 0) {
            // A non-positive core count is reported only for users in the bucket, and any error
            // from reporting is swallowed so it cannot stop pool creation.
            if (UserBucket.isInBucket()) {
                try {
                    PluginRely.captureMessage("传阅:cpuCoresNum不对:" + cpuCoresNum);
                } catch (Throwable e) {
                }
            }
        }
        // twice the core count, at most 10; 5 when the core count is unknown
        int size = cpuCoresNum > 0 ? Math.min(cpuCoresNum * 2, 10) : 5;
        
        // With core size equal to max size the pool never grows past size, and the unbounded queue
        // holds extra tasks; 4 cores give 8 threads, while 8 cores give 16, capped to 10.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(size, // core thread pool
                size, // max thread pool
                60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new RequestThreadFactory());
        // Idle threads, core ones included, end after 60 seconds, so a quiet pool holds no
        // threads.
        threadPool.allowCoreThreadTimeOut(true);
        return threadPool;
    }
    
    
    public static void execute2(Runnable runnable) {
        // Holding the class lock keeps shutdown from running between fetching the pool and handing
        // it the task, so the task is not given to a pool that has just stopped.
        synchronized (RequestThreadPool.class) {
            getExecutor().execute(runnable);
        }
    }
    
    public static Executor getExecutor() {
        if (sharedExecutor != null && !((ExecutorService) sharedExecutor).isShutdown()) {
            return sharedExecutor;
        }
        synchronized (RequestThreadPool.class) {
            // Rechecked under the lock so two threads that both missed the fast path do not each
            // build a pool.
            if (sharedExecutor == null || ((ExecutorService) sharedExecutor).isShutdown()) {
                sharedExecutor = RequestThreadPool.createExecutor();
            }
        }
        return sharedExecutor;
    }
    
    public static void shutdown() {
        synchronized (RequestThreadPool.class) {
            // Queued tasks still finish after shutdown; the stopped pool stays in the field until
            // getExecutor replaces it.
            if (sharedExecutor != null && !((ExecutorService) sharedExecutor).isShutdown()) {
                ((ExecutorService) sharedExecutor).shutdown();
            }
        }
    }
    
    public static class RequestThreadFactory implements ThreadFactory {
        public static final int THREAD_PRIORITY = Thread.NORM_PRIORITY - 1;
        /**
         * Shared by all factories, so each rebuilt pool gets a new prefix, e.g. "-1-thread-" and
         * then "-2-thread-".
         */
        public static final AtomicInteger poolNumber = new AtomicInteger(1);
        public final ThreadGroup group;
        public final AtomicInteger threadNumber = new AtomicInteger(1);
        public final String namePrefix;
        
        public RequestThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "QmAd-Request10ThreadPool-" + poolNumber.getAndIncrement() + "-thread-";
        }
        
        public Thread newThread(Runnable r) {
            // A stack size of 0 leaves the VM default; the first thread of the first pool is named
            // "QmAd-Request10ThreadPool-1-thread-1".
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // New threads inherit daemon status and priority from the creating thread, so both are
            // reset here: never daemon, and priority 4, one below normal.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != THREAD_PRIORITY) {
                t.setPriority(THREAD_PRIORITY);
            }
            return t;
        }
    }
}
