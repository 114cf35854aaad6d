/*
 * Serves rewarded-video ads for a placement, keeping bid results in per-source pools and reporting
 * each bid round through AdReporter. A placement maps to a source id, the cfgC of its first
 * placement config; ids above zero get an AdPool whose size limit comes from setConfig.
 * getRewardVideo hands out the pool's best ad when one qualifies and refills the pool with a
 * preload, otherwise it runs a RewardLoader whose onLoaded, onEmpty and onCacheOnly callbacks fill
 * the pool, pick a winner for the LoadCallback and send the bid report. Bid reports use the
 * session id of RewardAdController, so they group with its per-ad event reports.
 */
package ad.pool;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.torbedor.utils.LOG;

import ad.BaseRewardVideoAd;
import ad.Disposable;
import ad.cache.AdConfigManager;
import ad.config2.AdConfig;
import ad.config2.PlacementCfg;
import ad.config2.SlotCfg;
import ad.report.ReportGroup;
import ad.report.ReportItem;
import ad.util.AdLog;
import ad.util.AdUtil;
import ad.util.AppEnv;
import sdk.report.AdReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 激励视频竞价的数据源
 */
@SuppressWarnings({"rawtypes", "unused"})
public class RewardDataSource {
    private static final String REWARD_LOG_TAG = "激励视频竞价：DataSource";

    // 本地开关和缓存个数，由 setConfig 设置
    private boolean enabled = false;
    // Maximum size pushed to every pool; 0 until setConfig accepts a config, and reapplied by
    // getOrCreateCache on each lookup.
    private int capacity;
    // Per-source show limits from the last accepted config; findConfigCapacity reads the limit of
    // an ad's source from here.
    private List<SlotCfg.ShowLimit> configs;


    // 广告位到广告源配置 cfgC 的缓存，方便取
    private HashMap<String, Integer> sidByPos = new HashMap<>();
    // 按 sid 存储的竞价缓存池
    private ConcurrentHashMap<Integer, AdPool> cachePool = new ConcurrentHashMap<>();

    private volatile static RewardDataSource instance;

    // Double-checked lazy singleton; the volatile field keeps other threads from seeing a partly
    // built instance.
    public static RewardDataSource getInstance() {
        if (instance == null) {
            synchronized (RewardDataSource.class) {
                if (instance == null) {
                    instance = new RewardDataSource();
                }
            }
        }
        return instance;
    }


    /**
     * 查找号源配置个数
     *
     * @param source name
     * @return cfg limit
     */
    private int findConfigCapacity(String source) {
        // Linear scan that returns the limit of the first entry whose source equals the name
        // (TextUtils.equals, so two nulls match); 0 when no config was set or no entry matches.
        if (configs != null) {
            for (int i = 0; i < configs.size(); i++) {
                if (TextUtils.equals(configs.get(i).source, source)) {
                    return configs.get(i).limit;
                }
            }
        }
        return 0;
    }

    // Resolves the pool key for a placement, caching the cfgC of the first placement config. A
    // return of -1 (empty placement or no configs) is not cached, so such lookups query
    // AdConfigManager again each time; setConfig clears the cache so changed configs are read
    // afresh.
    private int findSid(String pos) {
        Integer sid = sidByPos.get(pos);
        if (sid != null) return sid;
        List<PlacementCfg> ssps = AdConfigManager.getInstance().getAdSourceList(pos);
        if (TextUtils.isEmpty(pos) || ssps == null || ssps.size() == 0 || ssps.get(0) == null) {
            return -1;
        }
        PlacementCfg ssp = ssps.get(0);
        sidByPos.put(pos, ssp.cfgC);
        return ssp.cfgC;
    }

    //视频竞价缓存池存储
    private AdPool getOrCreateCache(String pos) {
        int sid = findSid(pos);
        // A source id of zero or below means the placement has no pool; callers then load without
        // caching.
        if (sid <= 0) {
            return null;
        }
        AdPool adPool = cachePool.get(sid);
        if (adPool == null) {
            // A pool is shared by every placement that maps to the same source id.
            adPool = new AdPool();
            adPool.setPoolType(sid);
            cachePool.put(sid, adPool);
        }
        adPool.setMaxSize(capacity);
        return adPool;
    }

    /**
     * 从strategy表里获取缓存个数，没有就返回0
     */
    private int parseCacheCount(String pos) {
        // Reads a number stored in the posId of the first reward entry of the first strategy; for
        // example posId "3" gives 3, while a missing list or a non-numeric value gives 0.
        List<AdConfig> configs = AdConfigManager.getInstance().getStrategyList(pos);

        if (null != configs && !configs.isEmpty()
                && null != configs.get(0).rewardList && !configs.get(0).rewardList.isEmpty()) {
            try {
                return Integer.parseInt(configs.get(0).rewardList.get(0).posId);
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    public static Comparator getPriceComparator() {
        return priceComparator;
    }

    // Higher price sorts first; equal prices compare as 0. A null element sorts before a
    // non-null one.
    private static final Comparator<BaseRewardVideoAd> priceComparator = new Comparator<BaseRewardVideoAd>() {
        @Override
        public int compare(BaseRewardVideoAd o1, BaseRewardVideoAd o2) {
            if (o1 != null && o2 != null) {
                return Double.compare(o2.getPrice(), o1.getPrice());
            } else if (o1 == null) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    /**
     * 把获取到的竞价信息收拢到上报 map 中
     *
     * @param bundle bundle
     * @param map    map
     */
    public void collectBids(AdBundle bundle, Map<Integer, ReportGroup> map) {
        // Adds one ReportItem per ad in the bundle into the map, grouped by ad priority: winners
        // as kind 1, remaining ads as kind 2, all with category 2 and bidFlag 1. It also stamps
        // each ad with the bundle's pool key and advances its retry count, so the same ad reported
        // again carries a higher order. A null bundle adds nothing; with a null map nothing is
        // added but the ads are still stamped and advanced.
        if (bundle == null) {
            return;
        }
        List<BaseRewardVideoAd> ads = bundle.getWinners();
        if (ads != null) {
            for (BaseRewardVideoAd ele : ads) {
                if (ele != null) {
                    ele.setPlacementId(bundle.getPoolKey());
                    ReportItem item = new ReportItem();
                    item.kind = 1;
                    item.category = 2;
                    item.price = (int) ele.getPrice();
                    item.bidFlag = 1;
                    item.setFullScreen(ele.isFullScreen());
                    // Order counts reports of this ad: a retry count of 0 gives order 1 and stores
                    // 1, the next report gives order 2 and stores 2, and so on.
                    if (ele.getRetryCount() >= 1) {
                        item.order = ele.getRetryCount() + 1;
                    } else {
                        item.order = 1;
                    }
                    ele.setRetryCount(item.order);
                    item.adType = ele.getType();
                    item.placementId = bundle.getPoolKey();
                    item.typeCode = ele.getType();
                    int priority = ele.getPriority();
                    if (map != null) {
                        ReportGroup group = map.get(priority);
                        if (group == null) {
                            group = new ReportGroup();
                            group.setPriority(priority);
                        }
                        if (group.items != null) {
                            // Works on a copy of the group's items so removal doesn't touch the
                            // list the group held before.
                            ArrayList<ReportItem> items = new ArrayList<>(group.items);
                            for (Iterator<ReportItem> iterator = items.iterator(); iterator.hasNext(); ) {
                                ReportItem temp = iterator.next();
                                // A first-order item replaces at most one existing item of the
                                // same ad type in the group; items with order 2 or more are only
                                // appended.
                                if (temp != null && item.order <= 1 && item.adType == temp.adType) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            group.items = items;
                        }
                        group.add(item);
                        map.put(priority, group);
                    }
                }
            }
        }
        // Ads left in the bundle besides the winners follow the same order and grouping rules,
        // reported as kind 2.
        List<BaseRewardVideoAd> remainAds = bundle.getRemaining();
        if (remainAds != null) {
            for (BaseRewardVideoAd ele : remainAds) {
                if (ele != null) {
                    ele.setPlacementId(bundle.getPoolKey());
                    ReportItem item = new ReportItem();
                    item.kind = 2;
                    item.price = (int) ele.getPrice();
                    item.bidFlag = 1;
                    item.adType = ele.getType();
                    item.setFullScreen(ele.isFullScreen());
                    item.category = 2;
                    if (ele.getRetryCount() >= 1) {
                        item.order = ele.getRetryCount() + 1;
                    } else {
                        item.order = 1;
                    }
                    ele.setRetryCount(item.order);
                    item.typeCode = ele.getType();
                    // Equals the bundle's pool key, since it was set just above.
                    item.placementId = ele.getPlacementId();
                    int priority = ele.getPriority();
                    if (map != null) {
                        ReportGroup group = map.get(priority);
                        if (group == null) {
                            group = new ReportGroup();
                            group.setPriority(priority);
                        }
                        if (group.items != null) {
                            ArrayList<ReportItem> items = new ArrayList<>(group.items);
                            for (Iterator<ReportItem> iterator = items.iterator(); iterator.hasNext(); ) {
                                ReportItem temp = iterator.next();
                                if (temp != null && item.order <= 1 && item.adType == temp.adType) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            group.items = items;
                        }
                        group.add(item);
                        map.put(priority, group);
                    }
                }
            }
        }
    }

    /**
     * 获取广告入口
     *
     * @param pos      广告位
     * @param callback 回调
     * @return Disposable
     */
    public Disposable getRewardVideo(final String pos, final LoadCallback callback) {
        // Entry point for a placement. The returned flag is the caller's way to cancel: once
        // disposed, load stores results in the pool and reports them instead of calling back. When
        // the pool already holds a qualified ad the callback runs synchronously on this thread;
        // otherwise it runs later from the loader's callbacks.
        if (AppEnv.isDebuggable()) {
            LOG.I(REWARD_LOG_TAG, "获取激励视频：" + pos);
        }
        final DisposableFlag flag = new DisposableFlag();
        final AdPool adPool = getOrCreateCache(pos);
        if (adPool != null && adPool.hasQualifiedAd(pos)) {
            // 缓存池里有可用的激励视频，不需要池外加载
            AdBundle bundle = adPool.takeWinners();
            // If the pool reported a qualified ad but yields an empty bundle, the flag is returned
            // and the callback is never invoked.
            if (bundle == null || bundle.getWinners() == null || bundle.getWinners().size() <= 0) {
                return flag;
            }
            BaseRewardVideoAd winner = bundle.getWinners().get(0);
            // 取走之后池里没有符合的广告时，预加载补充
            if (adPool.hasQualifiedAd(pos)) {
                if (AppEnv.isDebuggable()) {
                    LOG.I(REWARD_LOG_TAG, "缓存池里有符合的激励视频，不需要加载");
                }
            } else {
                if (AppEnv.isDebuggable()) {
                    LOG.I(REWARD_LOG_TAG, "取走这一条就没有高价的激励视频了，预加载");
                }
                load(pos, adPool, null, null, true);
            }
            // Ads served from the pool are marked skippable; RewardAdController uses this,
            // together with isReady, to decide whether its reports carry fpos.
            winner.setSkippable(true);
            winner.setPlacementId(bundle.getPoolKey());
            HashMap<Integer, ReportGroup> map = new HashMap<>();
            collectBids(bundle, map);
            // Code "6" reports the served round, keyed by the winner's ad id and price; the
            // bundle's other ads appear in the map as kind 2.
            reportBids(winner.getAdId(), "6", pos, map, winner.getPrice());
            if (callback != null) {
                callback.onSuccess(winner);
            }
        } else {
            // 缓存池空，池外加载
            if (adPool == null) {
                LOG.I(REWARD_LOG_TAG, "当前广告位不支持缓存池，直接加载");
            }
            // Without a pool or a qualified ad, a non-preload load decides the winner; adPool may
            // be null here, in which case the best loaded ad is used directly.
            load(pos, adPool, flag, callback, false);
        }

        return flag;
    }

    /**
     * 询问缓存池中的广告是否满足给定区间
     *
     * @param pos    广告位置
     * @param minSec 区间下限
     * @param maxSec 区间上限
     * @return bool
     */
    public boolean isCacheSatisfied(String pos, int minSec, int maxSec) {
        // Only looks up an existing pool, unlike getOrCreateCache, so asking never creates one;
        // false when the placement has no source id or no pool yet.
        int sid = findSid(pos);
        if (sid <= 0) return false;
        AdPool adPool = cachePool.get(sid);
        if (adPool != null) {
            return adPool.hasExpiringAdInRange(minSec, maxSec);
        } else {
            return false;
        }
    }

    // Result of getRewardVideo: onSuccess with the ad to show, or onFail when no ad could be
    // picked.
    public interface LoadCallback {

        void onSuccess(BaseRewardVideoAd ad);

        void onFail();
    }

    /**
     * 取广告
     *
     * @param pos         广告位
     * @param innerCaller 可取消标记
     * @param callback    回调
     */
    private void load(final String pos, final AdPool adPool, final Disposable innerCaller, final LoadCallback callback,
                      final boolean isPreload) {
        // A preload only fills a pool, so without one there is nothing to do.
        if (adPool == null && isPreload) {
            return;
        }
        if (AppEnv.isDebuggable()) {
            LOG.I(REWARD_LOG_TAG, isPreload ? "预加载请求" : "非预加载请求");
        }
        // A new loader per request; its getStats map collects the bid groups for this round and is
        // extended and reported by the callbacks below.
        final RewardLoader loader = new RewardLoader(pos);
        loader.load(new RewardLoader.LoadCallback() {
            @Override
            public void onLoaded(List<BaseRewardVideoAd> ads) {
                if (AppEnv.isDebuggable()) {
                    LOG.I(REWARD_LOG_TAG, "onSuccess：" + (ads != null ? ads.size() : null));
                }
                Map<Integer, ReportGroup> stats = loader.getStats();
                double errorPrice = 0d;
                // Report key used when no winner is chosen: the url of the placement's first
                // strategy. If that is null or empty, reportBids sends nothing.
                String errorKey = getPosType(pos);
                if (adPool != null) {
                    // 加载成功，存入缓存池
                    if (ads != null) {
                        for (BaseRewardVideoAd ad : ads) {
                            // Ads that are ready get their source's configured show limit as a
                            // cache minimum; others get 0.
                            int minCount = ad.isReady() ? findConfigCapacity(ad.getSourceName()) : 0;
                            ad.setCacheMin(minCount);
                            // A result nobody waits for (a preload or a cancelled request) is
                            // marked as reported once, so its next report through collectBids gets
                            // order 2.
                            if (isPreload || (innerCaller != null && innerCaller.isAvailable())) {
                                ad.setRetryCount(1);
                            }
                        }
                    }
                    // All loaded ads go into the pool first and the winner is then taken from the
                    // pool, so a better cached ad can beat the fresh ones.
                    adPool.addAds(new ArrayList<>(ads));
                    // 非预加载模式下，获取开始播放
                    if (isPreload || (innerCaller != null && innerCaller.isAvailable())) {
                        // 预加载补充缓存，不回调
                        if (AppEnv.isDebuggable()) {
                            LOG.I(REWARD_LOG_TAG, "onSuccess_return, isPreload: " + isPreload + ", disposable: " + (innerCaller == null ? "null" : innerCaller.isAvailable()));
                        }
                        // Code "10" reports a round that only filled the cache, with price 0 and
                        // the strategy url as key.
                        reportBids(errorKey, "10", pos, stats, 0d);
                    } else {
                        if (callback != null) {
                            AdBundle winners = adPool.takeWinners();
                            if (winners == null || winners.getWinners() == null || winners.getWinners().size() <= 0) {
                                callback.onFail();
                            } else {
                                BaseRewardVideoAd winner = winners.getWinners().get(0);
                                collectBids(winners, stats);
                                if (winner != null) {
                                    errorPrice = winner.getPrice();
                                    errorKey = winner.getAdId();
                                    // The winner is skippable only if it came from an earlier
                                    // cache fill rather than this round; the check compares
                                    // references, not prices.
                                    boolean skippable = true;
                                    for (BaseRewardVideoAd ad : ads) {
                                        if (ad == winner) {
                                            skippable = false;
                                            break;
                                        }
                                    }
                                    winner.setSkippable(skippable);
                                    winner.setPlacementId(winners.getPoolKey());
                                    callback.onSuccess(winner);
                                }
                            }
                        }
                        // Reports code "6" for every request that expected a result, whether or
                        // not a callback was set or the pool gave a winner.
                        reportBids(errorKey, "6", pos, stats, errorPrice);
                    }
                } else {
                    if (isPreload) {
                        reportBids(errorKey, "10", pos, stats, 0d);
                    } else {
                        // Cancelled request without a pool: the results are dropped apart from the
                        // code "10" report.
                        if (innerCaller != null && innerCaller.isAvailable()) {
                            reportBids(errorKey, "10", pos, stats, 0d);
                        } else {
                            if (callback != null) {
                                BaseRewardVideoAd winner = null;
                                if (ads != null && ads.size() != 0) {
                                    //竞价无缓存池情况
                                    Collections.sort(ads, getPriceComparator());
                                    // The highest price wins after sorting with priceComparator.
                                    // Without a pool there is no pool key, so a fresh UUID serves
                                    // as the placement id of the winner and of the whole report.
                                    String currentAdId = AdUtil.generateUuid();
                                    winner = ads.get(0);
                                    winner.setPlacementId(currentAdId);
                                    errorPrice = winner.getPrice();
                                    errorKey = winner.getAdId();
                                    // The winner is recorded as kind 1 with bidFlag 0 and order 1,
                                    // whereas pooled winners reported through collectBids carry
                                    // bidFlag 1.
                                    ReportItem item = new ReportItem();
                                    item.kind = 1;
                                    item.category = 2;
                                    item.price = (int) winner.getPrice();
                                    item.bidFlag = 0;
                                    item.order = 1;
                                    item.placementId = currentAdId;
                                    item.adType = winner.getType();
                                    // A group created here has no priority set, unlike the groups
                                    // built in collectBids.
                                    if (!stats.containsKey(winner.getPriority())) {
                                        stats.put(winner.getPriority(), new ReportGroup());
                                    }
                                    stats.get(winner.getPriority()).add(item);
                                    // Stamps every item in every group with the same UUID so the
                                    // report ties all bids of this round to the served ad.
                                    for (Map.Entry<Integer, ReportGroup> entry : stats.entrySet()) {
                                        ReportGroup group = entry.getValue();
                                        if (group != null && group.items != null) {
                                            for (ReportItem it : group.items) {
                                                it.placementId = currentAdId;
                                            }
                                        }
                                    }
                                }
                                // A null or empty result list leaves winner null and calls onFail.
                                if (winner != null) {
                                    callback.onSuccess(winner);
                                } else {
                                    callback.onFail();
                                }
                            }
                            reportBids(errorKey, "6", pos, stats, errorPrice);
                        }
                    }
                }
            }

            @Override
            public void onEmpty() {
                if (AppEnv.isDebuggable()) {
                    LOG.I(REWARD_LOG_TAG, "onFail");
                }
                // The loader produced no ad for this round.
                Map<Integer, ReportGroup> stats = loader.getStats();
                double errorPrice = 0d;
                String errorKey = getPosType(pos);
                // Nothing waits for a result, so only the empty round is reported, as code "10".
                if (isPreload || (innerCaller != null && innerCaller.isAvailable())) {
                    reportBids(errorKey, "10", pos, stats, errorPrice);
                } else {
                    if (callback != null) {
                        if (adPool != null) {
                            // 竞价无结果时从缓存池取
                            AdBundle winners = adPool.takeWinners();
                            // Falls back to whatever the pool still holds; such an ad is marked
                            // skippable like any other pooled ad.
                            BaseRewardVideoAd winner = null;
                            if (winners != null && winners.getWinners() != null && winners.getWinners().size() > 0) {
                                winner = winners.getWinners().get(0);
                            }
                            if (winner != null) {
                                winner.setSkippable(true);
                                winner.setPlacementId(winners.getPoolKey());
                                callback.onSuccess(winner);
                                errorPrice = winner.getPrice();
                                errorKey = winner.getAdId();
                            } else {
                                callback.onFail();
                            }
                            // collectBids returns early on a null bundle, so the report then
                            // carries only the loader's stats.
                            collectBids(winners, stats);
                        } else {
                            callback.onFail();
                        }
                        // Reached only when a callback was given; with a null callback nothing is
                        // sent for this round.
                        reportBids(errorKey, "6", pos, stats, errorPrice);
                    }
                }
            }

            @Override
            public void onCacheOnly(List<BaseRewardVideoAd> ads) {
                if (AppEnv.isDebuggable()) {
                    LOG.I(REWARD_LOG_TAG, "onResultButTimeOut，size = " + ads.size());
                }
                // Ads handed over only for caching are pooled with their cache minimum set; there
                // is no callback, no retry marking and no report, and without a pool they are
                // dropped.
                if (adPool != null) {
                    for (BaseRewardVideoAd ad : ads) {
                        int minCount = ad.isReady() ? findConfigCapacity(ad.getSourceName()) : 0;
                        ad.setCacheMin(minCount);
                    }
                    adPool.addAds(ads);
                }
            }
        }, isPreload);

    }

    // Sends one bid report, skipped when the placement or the key is empty; the key is a winner's
    // ad id or, without a winner, the strategy url from getPosType.
    private void reportBids(String names, String code, String pos, Map<Integer, ReportGroup> map, double price) {
        if (TextUtils.isEmpty(pos)) {
            return;
        }
        if (TextUtils.isEmpty(names)) {
            return;
        }
        if (AppEnv.isDebuggable()) {
            AdLog.logError("ssp_sdk_report report pos: " + pos);
        }
        JSONArray jsonArray = null;
        // The JSON array holds the map's ReportGroups in the map's iteration order and stays null
        // for a null or empty map.
        if (map != null && !map.isEmpty()) {
            jsonArray = new JSONArray();
            for (Integer model : map.keySet()) {
                jsonArray.add(map.get(model));
            }
            if (AppEnv.isDebuggable()) {
                AdLog.logError("ssp_sdk_report report bids json: " + jsonArray.toString());
            }
        }
        // The session id comes from RewardAdController, which creates it if needed, so bid and
        // event reports share it.
        AdReporter.reportGUrlsWithVideo(pos, names, jsonArray, null,
                RewardAdController.getInstance().getSessionId(), code, price, null);
    }

    public String getPosType(String pos) {
        // Returns the url of the first strategy for the placement, or null when there is none.
        List<AdConfig> configs = AdConfigManager.getInstance().getStrategyList(pos);
        if (configs != null && !configs.isEmpty()) {
            return configs.get(0).url;
        }
        return null;
    }

    /**
     * 设置开关配置
     *
     * @param config 配置信息
     */
    public synchronized void setConfig(SlotCfg config) {
        // Accepts a config only when its remark equals "YES" ignoring case; for any other remark,
        // or a null config, the previous settings stay.
        if (config == null) {
            return;
        }
        if (!"YES".equalsIgnoreCase(config.remark)) {
            return;
        }

        capacity = config.limitCount;
        // A limit count of 0 turns the switch off; any other value, e.g. 5, turns it on with room
        // for 5 ads per pool.
        enabled = capacity != 0;
        configs = config.showLimits;
        LOG.I(REWARD_LOG_TAG, "setCfg：开关 = " + enabled + "，最大容量 = " + capacity);
        // Existing pools take the new capacity at once; new ones get it in getOrCreateCache.
        for (Integer type : cachePool.keySet()) {
            if (cachePool.get(type) != null) {
                cachePool.get(type).setMaxSize(capacity);
            }
        }
        // Dropping cached source ids makes findSid re-read placement configs after a config
        // change.
        if (!sidByPos.isEmpty()) {
            sidByPos.clear();
        }
    }

    // Cancel flag returned by getRewardVideo; the field is volatile so a dispose on one thread is
    // seen by reads on another.
    private static class DisposableFlag implements Disposable {

        volatile boolean disposed = false;

        @Override
        public boolean isAvailable() {
            // Returns whether dispose has been called: false on creation, true afterwards; load
            // reads true as the request being cancelled.
            return disposed;
        }

        @Override
        public void dispose() {
            disposed = true;
        }
    }
}
