/*
 * Loads image bytes for a URL, either from an in-memory LRU cache or by downloading through
 * HttpClient, with a shared instance created lazily by getInstance. The constructor starts a
 * looper thread whose Handler does three things on each message: it takes a semaphore permit,
 * removes one queued task, and runs that task on a fixed-size pool. Tasks leave the queue
 * newest-first unless FIFO is chosen. PicFetchListener finishes each download and caches the bytes
 * through putCache. Success and error callbacks arrive through HttpClient.MainThread2, while
 * progress is reported directly.
 */
package ad.image;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import ad.util.AdLog;
import ad.util.AdUtil;
import ad.util.AppEnv;
import ad.net.HttpClient;
import ad.net.HttpMethod;
import ad.net.HttpRequest;

@SuppressLint("HandlerLeak")
public class ImageCache {
    /**
     * The name callers use for ad.image.Callback.
     */
    public interface Callback extends ad.image.Callback {
    }


    public LruCache<String, byte[]> imageCache;

    public ExecutorService threadPool;

    /**
     * The number of permits equals the pool size. The handler takes one permit before each
     * handoff, and the task gives it back when it starts running.
     */
    public volatile Semaphore threadSemaphore;

    public TaskOrder taskOrder = TaskOrder.LIFO;

    public LinkedList<Runnable> taskQueue;
    /**
     * The looper thread releases this once, after handler is assigned, so enqueue can wait on it.
     */
    public volatile Semaphore handlerReadySemaphore = new Semaphore(0);
    public Handler handler;

    public static volatile ImageCache instance;

    public ImageCache(int threadCount, TaskOrder order) {
        initialize(threadCount, order);
    }

    public static ImageCache getInstance() {
        return getInstance(3);
    }

    public static ImageCache getInstance(int threadPoolCount) {
        return getInstance(threadPoolCount, TaskOrder.LIFO);
    }

    /**
     * Double-checked locking on the volatile instance means only the first call's arguments are
     * used, and later calls get that same instance whatever they pass. A count of 0 becomes 1,
     * while a negative count makes Executors.newFixedThreadPool throw IllegalArgumentException.
     */
    public static ImageCache getInstance(int threadPoolCount, TaskOrder order) {
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null) {
                    instance = new ImageCache(threadPoolCount == 0 ? 1 : threadPoolCount, order);
                }
            }
        }
        return instance;
    }

    private void initialize(int threadCount, TaskOrder order) {

        // Looper thread that hands queued tasks to the pool as permits become free
        Thread looperThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                handler = new Handler() {
                    public void handleMessage(Message msg) {
                        try {
                            threadSemaphore.acquire();
                            Runnable r = takeNextTask();
                            if (r != null) {
                                threadPool.execute(r);
                            }
                        } catch (InterruptedException e) {
                            if (AppEnv.isDebuggable()) {
                                AdLog.logError(" Thread InterruptedException: " + e.getMessage());
                            }
                        }
                    }
                };

                handlerReadySemaphore.release();
                Looper.loop();

            }
        };
        looperThread.start();

        // The cap is one eighth of the maximum heap, and sizeOf counts each entry as its array
        // length. For example, a 256 MB heap allows 33,554,432 bytes of images.
        final int maxCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        imageCache = new LruCache<String, byte[]>(maxCacheSize) {
            @Override
            public int sizeOf(String key, byte[] value) {
                return value.length;
            }
        };
        threadPool = Executors.newFixedThreadPool(threadCount);
        threadSemaphore = new Semaphore(threadCount);
        taskQueue = new LinkedList<>();
        taskOrder = order == null ? TaskOrder.LIFO : order;

    }

    /**
     * A null or empty URL posts error 407. A non-empty cache hit posts onSuccess with
     * isCacheSource true, and an empty cached array counts as a miss. Anything else queues a
     * download. All three outcomes are posted, never delivered on the calling thread.
     */
    public void loadImage(final String url, final ad.image.Callback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(url, AdUtil.createAdError(AdConstants.AD_CODE_407));
                    }
                });
            }
            return;
        }

        final byte[] cached = getCache(url);
        if (cached != null && cached.length != 0) {
            if (callback != null) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(url, cached, true);
                    }
                });
            }
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Gives back the permit the handler took as soon as the task starts, before
                // downloadPic runs.
                threadSemaphore.release();
                downloadPic(url, callback);
            }
        };
        enqueue(task);
    }

    private byte[] getCache(String url) {
        return imageCache.get(url);
    }

    /**
     * Keeps the first array stored for a URL and skips null, which LruCache.put would reject with
     * a NullPointerException.
     */
    void putCache(String url, byte[] img) {
        if (getCache(url) == null) {
            if (img != null) {
                imageCache.put(url, img);
            }
        }
    }

    private synchronized void enqueue(Runnable r) {
        try {
            // Wait until the looper thread has created the handler
            if (handler == null) {
                handlerReadySemaphore.acquire();
            }
        } catch (InterruptedException e) {
            // ignore
        }
        taskQueue.add(r);
        handler.sendEmptyMessage(0x110);
    }

    /**
     * Each enqueue adds one task and sends one message, so a task is queued whenever a message is
     * handled. FIFO takes the oldest task and LIFO the newest.
     */
    private synchronized Runnable takeNextTask() {
        if (taskOrder == TaskOrder.FIFO) {
            return taskQueue.removeFirst();
        } else if (taskOrder == TaskOrder.LIFO) {
            return taskQueue.removeLast();
        }
        return null;
    }

    private void downloadPic(final String url, final ad.image.Callback callback) {
        if (AppEnv.isDebuggable()) {
            AdLog.logError("Ad fetch pic url: "  + url);
        }

        HttpClient.execute(new HttpRequest(url, HttpMethod.RequestBodyType.IMG, HttpMethod.Method.GET, null), new PicFetchListener(this, callback, url));
    }

    void postToMain(Runnable r) {
        HttpClient.MainThread2.post(r);
    }
}
