/*
 * Process-wide singleton that fronts a BottomPriceCache strategy for fetching and saving cached
 * ads by position. init reads page settings from AdConfigManager and creates the strategy only
 * when caching is enabled; otherwise it resets to having no strategy. fetchCachedAds, saveAds and
 * isCached call the strategy directly, so init must have created one before they run. hasStrategy
 * tells callers whether it did.
 */
package ad.cache;

import androidx.annotation.NonNull;

import com.torbedor.utils.LOG;

import java.util.List;

import ad.render.BaseAd;
import ad.util.AppEnv;
import ad.thread.ThreadUtil;

/**
 * 缓存合一业务层封装
 */
public class CachePool
{
    public static final String TAG_PREFIX = "缓存池合一_";

    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    public volatile static CachePool instance;

    // 分页状态，保存广告时交给缓存策略
    public int pages = 0;
    public int pageOffset = 0;

    public volatile BottomPriceCache strategy;

    /**
     * The unlocked check skips the lock once the instance exists; the second check, made under the
     * lock, stops two threads that both saw null from each creating an instance.
     */
    public static CachePool getInstance()
    {
        if (instance == null)
        {
            synchronized (CachePool.class)
            {
                if (instance == null)
                {
                    instance = new CachePool();
                }
            }
        }
        return instance;
    }

    public synchronized List<BaseAd> fetchCachedAds(@NonNull final String position, boolean needAds,
                                                    boolean isFromCache2Debug)
    {
        // Returns null rather than an empty list when the caller does not need ads, and the
        // strategy is never consulted in that case.
        if (!needAds)
        {
            LOG.E(TAG_PREFIX + position, "不需要返回广告！");
            return null;
        }

        List<BaseAd> ads;

        ads = strategy.getAd(position, isFromCache2Debug);

        // Reporting runs on a background thread, so the caller gets the list without waiting. Only
        // the first ad is reported, and only when the list is non-empty.
        if (ads != null && !ads.isEmpty())
        {
            // 取到广告后，异步上报第一个广告
            ThreadUtil.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    BaseAd ad = ads.get(0);
                    if (ad != null)
                    {
                        BaseAd.reportPrice(position, ad);

                        ad.reportRequestError(335, "");
                    }
                }
            });
        }

        return ads;
    }

    public boolean hasStrategy()
    {
        return strategy != null;
    }


    public synchronized void saveAds(@NonNull final String position, List<BaseAd> ads,
                                     boolean needReq, int maxBypassMin, long bypassTimeStamp)
    {
        // The pages and pageOffset that init stored are passed along with every save.
        strategy.cacheAds(position, needReq, ads, pages, pageOffset, maxBypassMin, bypassTimeStamp);
    }


    /**
     * 恢复到初始状态
     */
    public void reset()
    {
        pages = 0;
        pageOffset = 0;
        strategy = null;
    }

    /**
     * 是否已缓存
     */
    public synchronized boolean isCached(@NonNull final String position, boolean isFromCache2Debug)
    {
        // Returns whatever the strategy's shouldRequestNetwork reports for the position.
        return strategy.shouldRequestNetwork(position, isFromCache2Debug);
    }

    public synchronized void init()
    {
        int pages = AdConfigManager.getInstance().getCacheNumber("PAGES");
        int pageOffsets = AdConfigManager.getInstance().getMinCacheNumber("PAGES");

        boolean readEnd = AdConfigManager.getInstance().getCacheNumber("READ_END") != 0;

        // Caching is enabled only when READ_END is zero and PAGES is positive. For example,
        // PAGES=3 with READ_END=0 keeps 3 pages and creates a new strategy, while READ_END=1 or
        // PAGES=0 resets to no strategy.
        if (!readEnd && pages > 0)
        {
            this.pages = pages;
            this.pageOffset = pageOffsets;


            strategy = new BottomPriceCache();

        }
        else
        {
            reset();
        }

        if (AppEnv.isDebuggable())
        {
            if (hasStrategy())
            {
                LOG.D(TAG_PREFIX, "使用缓存池合一");
            }
        }
    }
}
