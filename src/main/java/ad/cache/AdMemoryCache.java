/*
 * Keeps one AdCachePool per ad position in a process-wide singleton and serializes work on each
 * position with its own lock object. Locks come from locksByPosition, guarded by synchronizing on
 * that map. The pool map is guarded by this object's monitor. Position methods take the position
 * lock first and the instance monitor second, through getPool or the block in putAds. clear takes
 * only the instance monitor, so it can run while another thread holds a position lock. Different
 * positions proceed in parallel except for those brief map accesses.
 */
package ad.cache;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torbedor.utils.LOG;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.render.BaseAd;
import ad.thread.ThreadUtil;
import ad.util.AppEnv;

/**
 * 按广告位缓存广告，每个广告位一个缓存池和一把锁。
 */
public class AdMemoryCache<T extends BaseAd> {

    public static final String LOG_TAG = "广告缓存机制_";

    public final Map<String, AdCachePool<T>> poolsByPosition = new HashMap<>();
    public final Map<String, Object> locksByPosition = new HashMap<>();

    /**
     * Double-checked locking: volatile ensures a thread that sees a non-null instance also sees it
     * fully constructed.
     */
    public static volatile AdMemoryCache<BaseAd> instance;

    public static AdMemoryCache<BaseAd> getInstance() {
        if (instance == null) {
            synchronized (AdMemoryCache.class) {
                if (instance == null) {
                    instance = new AdMemoryCache<>();
                }
            }
        }
        return instance;
    }

    /**
     * Lock objects are created on first use and never removed. clear() empties pools but not
     * locks, so a position keeps the same lock for the life of the process.
     */
    private Object getLock(String pos) {
        synchronized (locksByPosition) {
            Object lock = locksByPosition.get(pos);
            if (lock == null) {
                lock = new Object();
                locksByPosition.put(pos, lock);
            }
            return lock;
        }
    }

    /**
     * Null and the empty string both count as invalid; only debuggable builds log it.
     */
    private boolean isInvalidPosition(String pos) {
        boolean isInvalid = TextUtils.isEmpty(pos);
        if (AppEnv.isDebuggable() && isInvalid) {
            LOG.E(LOG_TAG + pos, "pos 为 null，无效的广告位");
        }
        return isInvalid;
    }

    private synchronized AdCachePool<T> getPool(String pos) {
        return poolsByPosition.get(pos);
    }

    /**
     * 清空广告缓存
     */
    public synchronized void clear() {
        poolsByPosition.clear();
        if (AppEnv.isDebuggable()) {
            LOG.E(LOG_TAG, "清空缓存池");
        }
    }

    /**
     * 从缓存中获取广告
     * @param pos 广告位
     */
    public List<T> getAds(@NonNull String pos, boolean needRealAd, boolean isFromSplashTask) {
        // Rejected before any lock is taken, so an invalid position never gets a lock entry here.
        if (isInvalidPosition(pos)) {
            return null;
        }
        synchronized (getLock(pos)) {
            // Returns null even when the pool holds ads, and leaves them untouched.
            if (!needRealAd) {
                LOG.E(LOG_TAG + pos, "此次请求不需要返回真实的广告！");
                return null;
            }
            AdCachePool<T> pool = getPool(pos);
            if (pool != null) {
                // The pool may return null or an empty list; both are passed back as-is, and only
                // a non-empty result triggers reporting.
                List<T> ads = pool.getAd(pos, isFromSplashTask);
                if (ads != null && !ads.isEmpty()) {
                    // Reporting runs on another thread after the lock is released, and uses only
                    // the first ad of the returned list.
                    ThreadUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            BaseAd.reportPrice(pos, ads.get(0));
                            ads.get(0).reportRequestError(335, "");
                        }
                    });
                }
                return ads;
            }
            return null;
        }
    }


    /**
     * 把广告存入该广告位的缓存池
     *
     * @param fetcher 广告位
     * @param ads 要缓存的广告列表
     * @param enterCachePool 是否进入缓存池
     */
    public void putAds(String fetcher, List<T> ads, boolean enterCachePool,
                       int cacheNumber, int minCacheNumber, int cacheMin, long cacheKeepInterval) {
        if (isInvalidPosition(fetcher)) {
            return;
        }
        synchronized (getLock(fetcher)) {
            if (AppEnv.isDebuggable()) {
                LOG.D(LOG_TAG + fetcher, "当前 fetcher ："
                        + "\nposition ：" + fetcher
                        + "\nenterCachePool ：" + enterCachePool
                        + "\ncacheNumber ：" + cacheNumber
                        + "\nminCacheNumber ：" + minCacheNumber
                        + "\ncacheMin ：" + cacheMin
                        + "\n");
            }
            AdCachePool<T> pool;
            // The position lock already stops two creators for the same position; this monitor
            // protects the HashMap from concurrent changes made for other positions and from
            // clear().
            synchronized (this) {
                pool = poolsByPosition.get(fetcher);
                if (pool == null) {
                    pool = new AdCachePool<>();
                    poolsByPosition.put(fetcher, pool);
                }
            }
            pool.cacheAds(fetcher, enterCachePool, ads, cacheNumber,
                    minCacheNumber, cacheMin, cacheKeepInterval);
        }
    }

    /**
     * 查询该广告位缓存池的状态，没有缓存池时返回 true
     *
     * @param fetcher 广告位
     */
    public boolean isCacheReady(String fetcher, boolean canUseCache) {
        // No position check here: a null or empty fetcher is used as a lock key as-is, and HashMap
        // accepts a null key.
        synchronized (getLock(fetcher)) {
            AdCachePool<T> pool = getPool(fetcher);
            if (pool != null) {
                // The result is exactly what the pool's shouldRequestNetwork returns.
                return pool.shouldRequestNetwork(fetcher, canUseCache);
            }
            return true;
        }
    }
}
