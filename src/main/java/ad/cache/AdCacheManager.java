/*
 * Routes each ad-cache operation to one of two stores: CachePool when it reports a strategy,
 * otherwise the AdMemoryCache singleton. The choice is made again on every call rather than fixed
 * once, so callers never hold a reference to either store. canUseCache is the exception: it reads
 * configuration and the pool-position list directly instead of picking a store.
 */
package ad.cache;

import android.text.TextUtils;

import com.torbedor.utils.LOG;

import java.util.List;

import ad.render.BaseAd;
import ad.util.AppEnv;
import app.runtime.SdkDelegate;

public class AdCacheManager {

    public static final String LOG_TAG = "缓存池";

    /**
     * 单例
     */
    public static class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialized, which happens on the first getInstance
         * call. JVM class initialization runs once, so every caller gets the same object without
         * explicit locking.
         */
        public static final AdCacheManager INSTANCE = new AdCacheManager();

        public static AdCacheManager getInstance() {
            return INSTANCE;
        }
    }

    public static AdCacheManager getInstance() {
        return InstanceHolder.getInstance();
    }

    private boolean isNewCacheEnabled() {
        boolean enabled = CachePool.getInstance().hasStrategy();
        return enabled;
    }

    /**
     * 清空广告缓存
     */
    public void clearAll() {
        if (isNewCacheEnabled()) {
            CachePool.getInstance().reset();
        } else {
            AdMemoryCache.getInstance().clear();
        }
    }

    /**
     * 获取广告
     */
    public List<BaseAd> getAds(String pos, boolean needRealAd, boolean isFromSplashTask) {
        if (isNewCacheEnabled()) {
            return CachePool.getInstance().fetchCachedAds(pos, needRealAd, isFromSplashTask);
        }
        return AdMemoryCache.getInstance().getAds(pos, needRealAd, isFromSplashTask);
    }

    /**
     * 判断这个广告位是否使用广告缓存池
     */
    public boolean canUseCache(String pos) {
        // The global switch is checked first and short-circuits both routes below, so no
        // configuration lookup happens when it is off.
        if (!SdkDelegate.getInstance().isCacheEnabled()) {// 缓存开关是否打开
            return false;
        }
        // First route: the position must be non-empty and have a configured cache number above
        // zero, so a count of 0 disables it.
        boolean canUseCache = !TextUtils.isEmpty(pos) && AdConfigManager.getInstance().getCacheNumber(pos) > 0;
        // Second route is OR-ed in, so either route alone is enough; this route does not test pos
        // for emptiness itself.
        canUseCache |= SdkDelegate.getInstance().isCachePoolPosition(pos)
                && CachePool.getInstance().hasStrategy();
        if (canUseCache && AppEnv.isDebuggable()) {
            LOG.D(LOG_TAG + pos, "广告位：" + pos + " 使用广告缓存池");
        }
        return canUseCache;
    }

    /**
     * 缓存广告
     *
     * @param pos 广告位
     * @param successAds 要缓存的广告列表
     * @param enterCachePool 是否进入缓存池
     */
    public void putAds(String pos, List<BaseAd> successAds, boolean enterCachePool, int cacheNumber, int minCacheNumber, int cacheMin, long splashTimeout) {
        if (isNewCacheEnabled()) {
            // The CachePool route ignores cacheNumber and minCacheNumber; only the memory-cache
            // route receives them.
            CachePool.getInstance().saveAds(pos, successAds, enterCachePool, cacheMin, splashTimeout);
        } else {
            AdMemoryCache.getInstance().putAds(pos, successAds, enterCachePool, cacheNumber, minCacheNumber, cacheMin, splashTimeout);
        }
    }

    /**
     * 判断这个广告位是否需要请求广告
     *
     * @param pos 广告位
     */
    public boolean needsFetch(String pos, boolean canUseCache) {
        if (isNewCacheEnabled()) {
            // Both branches negate the store's answer, so needsFetch is true exactly when the
            // chosen store reports false.
            return !CachePool.getInstance().isCached(pos, canUseCache);
        } else {
            return !AdMemoryCache.getInstance().isCacheReady(pos, canUseCache);
        }
    }
}
