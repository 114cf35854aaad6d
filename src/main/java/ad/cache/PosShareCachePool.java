/*
 * Holds loaded ads in memory, keyed by pool name, so several ad positions can draw from a shared
 * cache. addAds first purges expired ads from all pools, stamps each ad with an entry time and a
 * source priority from setCfg's list, then appends it to its position's pool. fetchAds purges one
 * pool and sorts it with AdPriceComparator. It then moves up to count eligible ads into a
 * PoolResult, links the picked and remaining ads through a top price and top ad, and trims the
 * pool to capacity. addAds, fetchAds and setCfg are synchronized on the instance; getPool is not.
 */
package ad.cache;

import android.os.SystemClock;
import android.text.TextUtils;

import com.torbedor.utils.LOG;
import com.zy.base_module.model.CfgPeriod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ad.config2.ReadTimeCfgManager;
import ad.config2.SlotCfg;
import ad.render.BaseAd;
import ad.thread.ThreadUtil;
import ad.util.AdUtil;
import ad.util.AppEnv;
import app.runtime.EventCounter;
import app.runtime.SdkDelegate;
import ad.core2.SspAdManager;

/**
 * 广告位共享缓存池
 */
public class PosShareCachePool {

    public static final String TAG = "PosShareCachePool";
    public static final boolean DEBUG_ENABLED = AppEnv.isDebuggable();

    /**
     * Set by setCfg and returned by isEnabled; addAds and fetchAds do not consult it.
     */
    public boolean enabled = false;

    /**
     * A null or empty list gives every source priority 0.
     */
    public List<SlotCfg.ShowLimit> priorityConfigs;

    // 内存缓存池 【位置,缓存广告列表】
    public final HashMap<String, LinkedList<BaseAd>> pools = new HashMap<>();

    /**
     * Upper size a pool keeps after fetchAds trims it; stays 0 until setCfg sets it.
     */
    public int capacity;

    // 双重检查锁单例
    public static volatile PosShareCachePool instance;

    public PosShareCachePool() {
        // getPool sends every other position name to "POS_ALL", so a position such as "READ_END"
        // shares that list.
        pools.put("POS_ALL", new LinkedList<>());
        pools.put("AD_WALL", new LinkedList<>());
        pools.put("FIRSTSCREEN_PAGES", new LinkedList<>());
    }

    public static PosShareCachePool getInstance() {
        if (instance == null) {
            synchronized (PosShareCachePool.class) {
                if (instance == null) {
                    instance = new PosShareCachePool();
                }
            }
        }

        return instance;
    }

    private void clearAll() {
        if (!pools.isEmpty()) {
            // Empties each list but keeps the keys, so getPool still finds the named pools.
            for (Map.Entry<String, LinkedList<BaseAd>> entry : pools.entrySet()) {
                LinkedList<BaseAd> pool = pools.get(entry.getKey());
                if (pool != null) {
                    pool.clear();
                }
            }
        }
        if (DEBUG_ENABLED) {
            LOG.I(TAG, "清空缓存池");
        }
    }

    public LinkedList<BaseAd> getPool(String position) {

        // For example, "AD_WALL" gets its own list, while "PAGES" or an unknown name resolves to
        // "POS_ALL".
        if (!(pools.containsKey(position))) {
            position = "POS_ALL";
        }

        LinkedList<BaseAd> pool = pools.get(position);

        // Reached only when a key maps to null; a fresh list is then stored under the resolved
        // name.
        if (pool == null) {
            pool = new LinkedList<>();
            pools.put(position, pool);
        }

        if (DEBUG_ENABLED) {
            LOG.I(TAG, "当前的缓存池为：" + position);
        }
        return pool;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 获取广告来源的优先级配置
     */
    private int getSourcePriority(BaseAd ad) {
        // Also returns 0 for an ad whose source is not listed.
        if (priorityConfigs == null || priorityConfigs.size() == 0) {
            return 0;
        }

        String adFrom = ad.getAdFrom();

        if (ad.isSspAd()) {// ssp 广告统一按 ssp 取优先级
            adFrom = "ssp";
        }

        // The first entry matching case-insensitively wins; for example, a list [gdt:5, GDT:9]
        // gives a "gdt" ad priority 5.
        for (SlotCfg.ShowLimit limit : priorityConfigs) {
            if (adFrom.equalsIgnoreCase(limit.source)) {
                return limit.limit;
            }
        }

        return 0;
    }

    /**
     * 存入新广告
     */
    public synchronized void addAds(List<BaseAd> ads, long nowMs) {

        // Purges every pool, not only those the new ads go to, before anything is added.
        removeExpiredAll();

        if (DEBUG_ENABLED) {
            LOG.I(TAG, "存入新广告：" + ads.size());
        }
        for (BaseAd one : ads) {
            if (one == null) {
                continue;
            }
            one.setEnterPoolTime(nowMs);

            // Ads for which needsPriority is false get 0 rather than their source's configured
            // value.
            if (one.needsPriority()) {
                one.setSourcePriority(getSourcePriority(one));
            } else {
                one.setSourcePriority(0);
            }
            if (DEBUG_ENABLED) {
                LOG.I(TAG, "池子当前容量：" + getPool(one.getPosition()).size());
                LOG.I(TAG, "存入的广告：POS=" + one.getPosition() + "，价格="
                        + one.getMinPriceValue() + "，广告源=" + one.getAdFrom() + "，缓存时间=" + one.getAdIndex());
            }

            // No capacity check is made here; a pool can grow past capacity until the next
            // fetchAds trims it.
            getPool(one.getPosition()).add(one);
        }
    }

    /**
     * 获取展示广告
     */

    public synchronized PoolResult fetchAds(final String code, int count) {

        PoolResult resultSet = new PoolResult();
        // A fresh id per call; collectAds tags the picked ads with it, and getBidId returns it.
        resultSet.setPosition(AdUtil.generateUuid());
        final List<BaseAd> ads = new ArrayList<BaseAd>();
        // code is resolved through getPool, so a position without its own pool fetches from
        // "POS_ALL", while collectAds still filters by code itself.
        LinkedList<BaseAd> pool = getPool(code);
        // 先移除过期的广告
        removeExpired(pool);

        // 如果池子已经为空了，直接返回
        if (pool.isEmpty()) {
            return resultSet;
        }

        // Orders the pool best first by price, then by the comparator's tie rules; a new
        // comparator per fetch reads the current config and counts.
        Collections.sort(pool, new AdPriceComparator(pool));

        if (DEBUG_ENABLED) {
            long nowMs = SystemClock.elapsedRealtime();

            for (BaseAd one : pool) {
                long cacheMs = TimeUnit.MINUTES.toMillis(one.getAdIndex());
                long nowTime = nowMs - one.getLoadTime();
                long deltaTime = cacheMs - nowTime;
                LOG.I(TAG, "排序完成的广告：POS=" + one.getPosition() + "，价格="
                        + one.getMinPriceValue() + "，广告源=" + one.getAdFrom() + "，曝光数=" + one.getExposeTime()
                        + "，请求数=" + one.getStartTime() + "，曝光率=" + one.getExposeTime() * 1.0 / one.getStartTime() + "，缓存时间(分)=" + one.getAdIndex()
                        + "，剩余时间(毫秒)=" + deltaTime);
            }
        }

        // 获取排序完成的集合里边价格最高的广告
        collectAds(pool, code, count, ads, resultSet.getPosition());

        // Read after collectAds removed the picked ads, so this is the price of the best ad left,
        // or 0 if none is left. For example, with prices 8, 6, 5 and count 1, the ad at 8 is
        // picked and topPrice becomes 6.
        final double topPrice = getTopPrice(pool);
        if (!ads.isEmpty()) {
            // Only pending ads that are not yet exposed are marked selected and given the
            // runner-up price.
            for (BaseAd one : ads) {
                if (!one.isPending()) {
                    continue;
                }
                if (one.isExposed()) {
                    continue;
                }
                one.markSelected(true);
                one.setTopPrice(topPrice);
            }
        }

        // Each remaining pending, unexposed ad is marked selected and pointed at the first picked
        // ad, or at null if nothing was picked.
        if (!pool.isEmpty()) {
            BaseAd topAd = ads.isEmpty() ? null : ads.get(0);
            for (BaseAd one : pool) {
                if (!one.isPending()) {
                    continue;
                }
                if (one.isExposed()) {
                    continue;
                }
                one.markSelected(true);
                one.setTopAd(topAd);
            }
        }
        if (DEBUG_ENABLED) {
            LOG.I(TAG, code + "获取价格最高的广告：" + ads.size());
            long nowMs = SystemClock.elapsedRealtime();
            for (BaseAd one : ads) {
                long cacheMs = TimeUnit.MINUTES.toMillis(one.getAdIndex());
                long nowTime = nowMs - one.getLoadTime();
                long deltaTime = cacheMs - nowTime;
                LOG.I(TAG, "竞价胜出获取的广告：POS=" + one.getPosition() + "，价格=" + one.getMinPriceValue() +
                        "，广告源=" + one.getAdFrom() + "，曝光数=" + one.getExposeTime() + "，请求数=" + one.getStartTime()
                        + "，曝光率=" + one.getExposeTime() * 1.0 / one.getStartTime() + "，缓存时间(分)=" + one.getAdIndex() + "，剩余时间(毫秒)=" + deltaTime);
            }
        }

        // Drops the lowest-ranked ads from the tail. For example, capacity 3 with 5 ads left
        // removes the last 2; with capacity 0, as before setCfg sets it, every remaining ad is
        // dropped.
        final int diff = pool.size() - capacity;
        if (diff > 0) {
            LOG.I(TAG, "容量超了，清理，配置最大容量 = " + capacity + ", 当前容量：" + getPool(code).size());
            for (int i = 0; i < diff; i++) {
                pool.pollLast();
            }
        }
        if (DEBUG_ENABLED) {
            LOG.I(TAG, "池子当前容量：" + pool.size());
            long nowMs = SystemClock.elapsedRealtime();
            for (BaseAd one : pool) {
                long cacheMs = TimeUnit.MINUTES.toMillis(one.getAdIndex());
                long nowTime = nowMs - one.getLoadTime();
                long deltaTime = cacheMs - nowTime;
                LOG.I(TAG, "池子里剩下的广告：POS=" + one.getPosition() + ",价格=" + one.getMinPriceValue() + "，广告源=" + one.getAdFrom() + "，缓存时间(分)=" + one.getAdIndex() + "，剩余时间(毫秒)=" + deltaTime);
            }

            LOG.I(TAG, "========================================");
        }

        resultSet.setAds(ads);
        // Snapshots the trimmed pool into a new list, so later pool changes do not alter the
        // result.
        resultSet.setPooledAds(new ArrayList<>(getPool(code)));

        if (!ads.isEmpty()) {
            // Each picked ad's state is reset through ThreadUtil.execute after the result already
            // holds it.
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    for (BaseAd one : ads) {
                        one.clearState();
                    }
                }
            });

        }

        return resultSet;
    }

    // 拿到广告 移除，拿到广告的缓存池
    private void collectAds(LinkedList<BaseAd> pool, String posId, int count, List<BaseAd> ads, String exposeId) {

        if (ads == null || pool == null) {
            return;
        }

        Iterator<BaseAd> iterator = pool.iterator();

        while (iterator.hasNext()) {
            BaseAd one = iterator.next();
            if (one == null) {
                LOG.I(TAG, "广告缓存池当前素材null");
                continue;
            }

            if (one.getImageMode() == 114) {//现在为ov下载类型
                if (!"READ_END".equals(posId) && !"PAGES".equals(posId)) {// OV 下载类型只在章尾和插页广告位展示
                    if (AppEnv.isDebuggable()) {
                        LOG.I(TAG, "当前广告类型为OV下载类型，但是广告位不是底通和插页。当前广告位为：" + posId);
                    }
                    continue;
                }
            }

            // An ad with a non-empty getImageUrls list is taken only for positions in that list.
            // Skipped ads stay in the pool for later fetches.
            if (one.getImageUrls() != null && one.getImageUrls().size() > 0) {
                if (!one.getImageUrls().contains(posId)) {
                    LOG.I(TAG, "该广告素材支持的广告位不符合当前广告位，\n当前广告素材是：" + one.getAdFrom()
                            + "\n当前广告素材的价格：" + one.getMinPriceValue() + "\n当前广告位是：" + posId
                            + "\n支持的广告位：" + ((one.getImageUrls() != null) ? one.getImageUrls().toString() : null));
                    continue;
                }
            }

            // This check comes after the filters, so the loop stops at the next eligible ad once
            // count ads are held; a count of 0 or less picks nothing.
            if (ads.size() >= count) {
                break;
            }
            // Tags the ad with the fetch id before it leaves the pool.
            one.setPoolPosition(exposeId);
            ads.add(one);
            iterator.remove();
        }

    }

    /**
     * 移除过期广告
     */
    private void removeExpiredAll() {
        if (!pools.isEmpty()) {
            for (Map.Entry<String, LinkedList<BaseAd>> entry : pools.entrySet()) {
                LinkedList<BaseAd> pool = pools.get(entry.getKey());
                if (pool != null) {
                    removeExpired(pool);
                }
            }
        }
    }

    /**
     * 移除过期广告
     */
    private void removeExpired(LinkedList<BaseAd> pool) {
        long nowMs = SystemClock.elapsedRealtime();
        Iterator<BaseAd> iterator = pool.iterator();

        while (iterator.hasNext()) {
            BaseAd one = iterator.next();
            // An ad expires once loadTime plus getAdIndex minutes falls before elapsedRealtime.
            // For example, loadTime 1,000,000 ms with 30 minutes expires after 2,800,000 ms; ads
            // whose hasExpiry is false are never removed here.
            if (one.hasExpiry() && one.getLoadTime() + TimeUnit.MINUTES.toMillis(one.getAdIndex()) < nowMs) {
                iterator.remove();
                if (DEBUG_ENABLED) {
                    LOG.I(TAG, "广告过期，移除：" +
                            "position: " + one.getPosition() + "\n"
                            + "price: " + one.getMinPriceValue() + "\n"
                            + "title: " + one.getTitle() + "\n"
                            + "adFrom: " + one.getAdFrom() + "\n"
                            + "desc: " + one.getAdSdkType() + "\n"
                            + "cacheMin: " + one.getAdIndex() + "\n"
                            + "enterPoolTime: " + one.getLoadTime() + "\n"
                            + "有效期到: " + (one.getLoadTime() + TimeUnit.MINUTES.toMillis(one.getAdIndex())) + "\n");
                }
            }
        }
    }

    /**
     * 获取广告最高的价格
     */
    private double getTopPrice(LinkedList<BaseAd> pool) {
        if (pool == null || pool.size() <= 0) {
            return 0;
        }

        // fetchAds sorts the pool before calling this, so the first ad is the best-ranked one
        // left.
        BaseAd topAd = pool.peekFirst();

        return topAd.getMinPriceValue();
    }

    /**
     * 设置共享缓存池配置
     */
    public synchronized void setCfg(SlotCfg cfg) {
        if (cfg == null) {
            return;
        }
        // Any switch value other than "YES" (in any case) returns before changing anything,
        // leaving the earlier enabled, capacity and priorityConfigs values.
        if (!"YES".equalsIgnoreCase(cfg.shareCacheSwitch)) {
            return;
        }
        // Capacity is stored even when it is 0, which also turns enabled off.
        enabled = (capacity = cfg.shareCacheCapacity) != 0;
        priorityConfigs = cfg.sourcePriorities;
        LOG.I(TAG, "setCfg：开关 = " + enabled + "，最大容量 = " + capacity);
    }

    /**
     * 用于排序
     */
    public static class AdPriceComparator implements Comparator<BaseAd> {

        public List<String> optimPositions;//需要优化的广告类型
        public boolean optimEnabled;//是否开启优化
        /**
         * Keeps 1 unless a period config is found, in which case periodBean.count replaces it.
         */
        public int sortMode = 1;
        /**
         * Counts per getAdPrice key, captured once here so every compare call uses one snapshot.
         */
        public final HashMap<String, EventCounter.Counts> optimCache = new HashMap<>();


        public AdPriceComparator(LinkedList<BaseAd> pool) {
            // Before SdkDelegate is initialized, or without a "PAGES" period config, optimEnabled
            // stays false and ties are broken by end time only.
            if (!SdkDelegate.getInstance().isInitialized()) {
                return;
            }
            ReadTimeCfgManager scheduleBean = SspAdManager.getStrategy("PAGES");

            if (scheduleBean == null || scheduleBean.getPosCfg() == null || scheduleBean.getPosCfg().periodCfg == null) {
                return;
            }
            SlotCfg.PeriodConfig periodBean = scheduleBean.getPosCfg().periodCfg;
            // The ratio tie rule needs isTimeValid to hold for the periods and a non-empty names
            // list.
            optimEnabled = CfgPeriod.isTimeValid(periodBean.periods)
                    && periodBean.names != null
                    && periodBean.names.size() > 0;
            sortMode = periodBean.count;
            optimPositions = periodBean.names;
            if (AppEnv.isDebuggable()) {
                LOG.I(TAG + "-optimShowCfg", "开关-->" + optimEnabled);
            }
            if (!optimEnabled) {
                return;
            }

            for (BaseAd one : pool) {
                optimCache.put(one.getAdPrice(), EventCounter.getInstance().getCounts(one.getAdPrice()));
            }


        }

        @Override
        public int compare(BaseAd lhs, BaseAd rhs) {
            // Both ads are flagged as compared, even when the other one is null.
            if (lhs != null) lhs.setCompared(true);
            if (rhs != null) rhs.setCompared(true);
            if (lhs != null && rhs != null) {

                double lPrice = lhs.getMinPriceValue();
                double rPrice = rhs.getMinPriceValue();

                if (lPrice == rPrice) {
                    // The ratio rule applies only to ads of the same getAdType listed in
                    // optimPositions, and only when both have cached counts.
                    if (optimEnabled && TextUtils.equals(lhs.getAdType(), rhs.getAdType()) && optimPositions.contains(lhs.getAdType())) {
                        EventCounter.Counts lastC1 = optimCache.get(lhs.getAdPrice());
                        EventCounter.Counts lastC2 = optimCache.get(rhs.getAdPrice());
                        if (lastC1 != null && lastC2 != null) {
                            // The ratio is impressions divided by clicks. For example, lhs at
                            // 100/20 = 5.0 and rhs at 100/50 = 2.0 with sortMode 1 return 1,
                            // placing rhs first.
                            double lastCvr1 = lastC1.impressions * 1.0 / lastC1.clicks;
                            // Comparing also copies the cached clicks and impressions onto both
                            // ads.
                            lhs.setStartTime(lastC1.clicks);
                            lhs.setImpressionCount(lastC1.impressions);

                            double lastCvr2 = lastC2.impressions * 1.0 / lastC2.clicks;
                            rhs.setStartTime(lastC2.clicks);
                            rhs.setImpressionCount(lastC2.impressions);
                            if (lastCvr1 >= 0 && lastCvr2 >= 0 && lastCvr1 != lastCvr2) {
                                // sortMode 为 1 时按曝光率升序，否则降序
                                if (sortMode == 1) {
                                    return lastCvr1 > lastCvr2 ? 1 : -1;
                                }
                                return lastCvr1 > lastCvr2 ? -1 : 1;
                            }
                        }
                    }
                    // Fallback rule: the ad whose expiry (loadTime plus getAdIndex minutes) is
                    // later sorts first. For example, ends at 5,000 ms and 3,000 ms put the 5,000
                    // ad first.
                    long lEndTime = lhs.getLoadTime() + TimeUnit.MINUTES.toMillis(lhs.getAdIndex());
                    long rEndTime = rhs.getLoadTime() + TimeUnit.MINUTES.toMillis(rhs.getAdIndex());
                    return Long.compare(rEndTime, lEndTime);
                }
                // A higher price sorts first.
                return lPrice > rPrice ? -1 : 1;
            } else if (lhs == null) {
                // A null lhs returns -1 and a null rhs returns 1, so nulls move toward the front.
                return -1;
            } else {
                return 1;
            }

        }
    }
}
