/*
 * Loads reward video ads for one placement by walking priority levels in turn, under a ten-second
 * overall limit. load reads the placement's strategy list, groups the created ad sources into
 * priorityLists by ascending weight and starts level 0. requestPriority runs each level as a
 * FetchTask whose callbacks are reposted to one shared single-thread scheduler. Ads from each
 * level collect in results, and shouldLoadNext then decides whether to go one level deeper or hand
 * them to LoadCallback. Running out of levels or hitting the timeout also ends the load; after
 * that, newly loaded ads go to onCacheOnly.
 */
package ad.pool;

import android.os.SystemClock;

import com.torbedor.app.PluginRely;
import com.torbedor.utils.LOG;

import ad.AdSource;
import ad.BaseRewardVideoAd;
import ad.cache.AdConfigManager;
import ad.config2.AdConfig;
import ad.config2.PlacementCfg;
import ad.core2.RequestThreadPool;
import ad.report.ReportGroup;
import ad.util.AppEnv;
import app.runtime.SdkDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RewardLoader {

    public final String tag = "激励视频竞价：" + "Agent@" + hashCode();
    /**
     * Sources past the first 20 of a level, in config order, are dropped in buildPriorityLists.
     */
    public static final int MAX_LIST_SIZE = 20; //列表最大数
    /**
     * Staging map keyed by AdConfig weight. addFetchers fills it and buildPriorityLists empties
     * it; as a TreeMap it iterates in ascending weight.
     */
    public TreeMap<Integer, ArrayList<AdSource>> fetchersByPriority = new TreeMap<>();//策略层级
    // 按优先级排序的Fetcher列表
    public ArrayList<ArrayList<AdSource>> priorityLists = new ArrayList<>();//拉取源
    // 缓存当前请求到的所有RewardVideo
    public ArrayList<BaseRewardVideoAd> results = new ArrayList<>();
    // 当前请求到的优先级
    public volatile int level = 0;

    /**
     * Set only by onTimeout. Once it is true, level callbacks stop advancing the chain and newly
     * loaded ads go to onCacheOnly.
     */
    public volatile boolean timedOut = false;
    /**
     * Set when the chain ends after the last level or when shouldLoadNext says stop; onTimeout
     * does nothing once it is set.
     */
    public volatile boolean finished = false;
    public long startTime;
    public LoadCallback callback;
    public String pos;

    /**
     * Shared by every RewardLoader instance. All callback bodies below run on its one thread, one
     * at a time, which orders the updates to results, level and the two flags.
     */
    public static ScheduledExecutorService scheduler;

    public RewardLoader(String pos) {
        this.pos = pos;
    }

    private void requestPriority(int currentLevel) {
        if (AppEnv.isDebuggable())
            LOG.I(tag, "开始请求优先级 = " + currentLevel);
        final ArrayList<AdSource> fetcherList = getFetchers(currentLevel);

        // An index past the last list ends the chain. The timeout is cancelled and results itself,
        // not a copy, goes to onLoaded, or onEmpty is called if nothing was collected.
        if (fetcherList == null || fetcherList.size() == 0) {
            // 请求链完成了。结束了。获取现在所有的素材回调上层。
            if (timeoutFuture != null && !timeoutFuture.isCancelled()) {
                timeoutFuture.cancel(false);
            }
            if (AppEnv.isDebuggable()) LOG.E(tag, "fetcherList为空，结束请求链");
            if (AppEnv.isDebuggable()) LOG.E(tag, "总耗时：" + (SystemClock.elapsedRealtime() - startTime));
            if (callback != null) {
                if (results != null && results.size() > 0) {
                    LOG.E(tag, "fetcherList为空，结束请求链 回调onSuccess");
                    callback.onLoaded(results);
                } else {
                    callback.onEmpty();
                    LOG.E(tag, "fetcherList为空，结束请求链 回调onFail");
                }
            }
            finished = true;
            return;
        }

        FetchTask task = new FetchTask(fetcherList);
        if (AppEnv.isDebuggable()) LOG.I(tag, "执行Task @" + task.hashCode());
        // Each callback below only posts its work to the scheduler, so FetchTask's pool threads
        // don't change results, level or the flags themselves.
        task.start(PluginRely.getAppContext(), new FetchTask.TaskCallback() {
            @Override
            public void onAdLoaded(final BaseRewardVideoAd item) {
                getScheduler().execute(new Runnable() {
                    @Override
                    public void run() {
                        // An ad that arrives after the overall timeout, or after the chain has
                        // ended, is handed over alone through onCacheOnly instead of joining
                        // results.
                        if (timedOut || finished) {
                            if (AppEnv.isDebuggable())
                                LOG.I(tag, "当前优先级请求成功，请求到了一条素材，总超时了，只放入缓存池");
                            if (callback != null) {
                                List<BaseRewardVideoAd> list = Collections.singletonList(item);
                                callback.onCacheOnly(list);
                            }
                        } else {
                            if (AppEnv.isDebuggable())
                                LOG.I(tag, "当前优先级请求成功，请求到了一条素材，未总超时");
                            results.add(item);
                            // statsMap is keyed by the level's weight, so a later put from the
                            // same task replaces the earlier one.
                            statsMap.put(task.getPriority2(), task.getStats());
                        }
                    }
                });
            }

            @Override
            public void onSuccess() {
                getScheduler().execute(new Runnable() {
                    @Override
                    public void run() {
                        if(timedOut) {
                            if (AppEnv.isDebuggable())
                                LOG.E(tag, "当前优先级请求成功，但是已经超时了");
                        }else{
                            if (AppEnv.isDebuggable()) LOG.I(tag, "当前优先级请求成功，请求到了 ");
                            // 当前优先级彻底完成了。
                            if (shouldLoadNext(results)) {
                                LOG.I(tag, "需要请求下一层广告：" + results.size());
                                loadNextLevel();
                            } else {
                                if (timeoutFuture != null && !timeoutFuture.isCancelled()) {
                                    timeoutFuture.cancel(false);
                                }
                                LOG.I(tag, "请求成功返回数据");
                                if (AppEnv.isDebuggable()) LOG.E(tag, "总耗时：" + (SystemClock.elapsedRealtime() - startTime));
                                if (callback != null) {
                                    ArrayList<BaseRewardVideoAd> copyList = new ArrayList<>(results);
                                    callback.onLoaded(copyList);
                                }
                                results.clear();
                                finished = true;
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail() {
                getScheduler().execute(new Runnable() {
                    @Override
                    public void run() {
                        // After the overall timeout, onTimeout has already reported to the
                        // callback, so a failed level ends the chain instead of starting the next
                        // one.
                        if (timedOut) {
                            if (AppEnv.isDebuggable())
                                LOG.E(tag, "当前优先级请求失败了，已经超时了，终止请求");
                            return;
                        }
                        statsMap.put(task.getPriority2(), task.getStats());
                        if (AppEnv.isDebuggable()) LOG.E(tag, "当前优先级请求失败，请求下一优先级");
                        // 当前层级这批请求失败，尝试请求下一个层级
                        loadNextLevel();
                    }
                });
            }

            @Override
            public void onTimeout() {
                getScheduler().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (timedOut) {
                            return;
                        }
                        // FetchTask calls onTimeout for each source's no-fill, not for its wait
                        // limit, so this only refreshes the level's stats.
                        statsMap.put(task.getPriority2(), task.getStats());
                    }
                });
            }
        });
    }

    public interface LoadCallback {
        void onLoaded(List<BaseRewardVideoAd> list);

        void onEmpty();

        void onCacheOnly(List<BaseRewardVideoAd> exposedList);
    }

    public ScheduledFuture<?> timeoutFuture;

    /**
     * Called on RequestThreadPool and posted to the scheduler. timedOut is set first so callbacks
     * that run afterwards take their timed-out branches.
     */
    private void onTimeout() {
        getScheduler().execute(new Runnable() {
            @Override
            public void run() {
                // A finished chain has already reported, so the timeout is dropped. Otherwise
                // whatever results holds is copied, cleared and reported, and timedOut keeps later
                // level callbacks from reporting again.
                if (finished) {
                    return;
                }
                timedOut = true;
                if (AppEnv.isDebuggable()) LOG.I(tag, "总超时时间到了，终止请求");
                List<BaseRewardVideoAd> list = new ArrayList<>(results);
                results.clear();
                if (AppEnv.isDebuggable()) LOG.E(tag, "总耗时：" + (SystemClock.elapsedRealtime() - startTime));
                if (callback != null) {
                    if (list.size() > 0) {
                        callback.onLoaded(list);
                    } else {
                        callback.onEmpty();
                    }
                }
            }
        });
    }

    // 填充本地，最多多少个 Fetcher。通过权重进行多优先级封装。
    private boolean addFetchers(String pos, AdConfig currentItem, boolean isPreloading) {
        // Only configs with a weight of 1 or more and a reward list contribute. hasItem turns true
        // once any placement passes the allow check, even if the preloading filter or a null
        // createAdSource then keeps it out. That can leave an empty list under a weight, which
        // buildPriorityLists skips.
        boolean hasItem = false;
        if (currentItem.weight >= 1 && currentItem.hasRewards()) {
            for (PlacementCfg placement : currentItem.rewardList) {
                if (!AdConfigManager.getInstance().isAdSourceAllowed(placement, pos)) {
                    continue;
                }

                hasItem = true;
                ArrayList<AdSource> fetcherList = fetchersByPriority.get(currentItem.weight);
                if (fetcherList == null) {
                    fetcherList = new ArrayList<>();
                    fetchersByPriority.put(currentItem.weight, fetcherList);
                }

                // When preloading, placements whose isYes is false are left out, and so are
                // "rewardToInsert" placements, matched case-insensitively.
                if (isPreloading) {
                    if (!placement.isYes()) {
                        if (AppEnv.isDebuggable())
                            LOG.E(tag, "是预加载的情况，但是当前fetcher不支持缓存，不添加：pos = " + pos + ",source = " + placement.adSource + ",价格 = " + placement.priceFactor + ",优先级 = " + placement.maxFloor + ",广告id = " + placement.pkgId);
                        continue;
                    }

                    if ("rewardToInsert".equalsIgnoreCase(placement.sizeKey)) {
                        if (AppEnv.isDebuggable())
                            LOG.E(tag, "是预加载的情况，但是当前fetcher是激励插屏不支持缓存，不添加：pos = " + pos + ",source = " + placement.adSource + ",价格 = " + placement.priceFactor + ",优先级 = " + placement.maxFloor + ",广告id = " + placement.pkgId);
                        continue;
                    }
                }

                AdSource fetcher = SdkDelegate.getInstance().createAdSource(placement.adSource, placement.sizeKey, placement.adVariant);
                if (fetcher != null) {
                    fetcher.setSlot(placement);
                    // Integer.parseInt throws NumberFormatException on a non-numeric posId, which
                    // ends the load task on the scheduler without any callback.
                    fetcher.setLayerIndex(Integer.parseInt(placement.posId));
                    fetcher.setPosId2(this.pos);
                    // Each source carries its config weight as its priority. FetchTask copies it
                    // as the batch priority, and statsMap uses it as its key.
                    fetcher.setPriority(currentItem.weight);
                    fetcher.setAdId(currentItem.url);

                    fetcher.setReady(placement.isYes());
                    fetcher.setMuted(placement.isTrueFlag());
                    fetcher.setPrice(placement.priceFactor);
                    fetcherList.add(fetcher);
                }
            }
        }

        return hasItem;
    }

    private void buildPriorityLists(List<AdConfig> ruleList, boolean isPreloading) {
        if (ruleList == null || ruleList.isEmpty()) {
            return;
        }
        for (AdConfig currentItem : ruleList) {
            addFetchers(this.pos, currentItem, isPreloading);
        }

        // Ascending weight becomes the level order. Allowed configs with weights 3, 1 and 3 give
        // two levels: index 0 for weight 1 and index 1 holding both weight-3 sources.
        Iterator<Map.Entry<Integer, ArrayList<AdSource>>> itr = fetchersByPriority.entrySet()
                .iterator();
        while (itr.hasNext()) {
            Map.Entry<Integer, ArrayList<AdSource>> entry = itr.next();
            ArrayList<AdSource> fetchers = entry.getValue();
            if (fetchers == null || fetchers.isEmpty()) {
                continue;
            }
            ArrayList<AdSource> adSources = new ArrayList<>();
            for (AdSource fetcher : fetchers) {
                adSources.add(fetcher);
                if (adSources.size() >= MAX_LIST_SIZE) {
                    break;
                }
            }
            priorityLists.add(adSources);
        }
        fetchersByPriority.clear();
        if (AppEnv.isDebuggable())
            LOG.D(tag, "mPos: " + pos + "::::::" + priorityLists.toString());
    }

    /**
     * Returns null for an index outside priorityLists, which requestPriority treats as the end of
     * the chain.
     */
    private ArrayList<AdSource> getFetchers(int priority) {
        if (priorityLists != null && !priorityLists.isEmpty()) {
            if (priority < 0 || priority >= priorityLists.size()) {
                return null;
            }
            return priorityLists.get(priority);
        }
        return null;
    }

    /************************************** 外部函数 **********************************************/

    public static synchronized ScheduledExecutorService getScheduler() {
        // Synchronized so concurrent callers get the same executor. A new one-thread executor
        // replaces one that has been shut down.
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = new ScheduledThreadPoolExecutor(1);
        }
        return scheduler;
    }

    /**
     * With three levels, level 2 is the last: 2 < 3 - 1 fails, so true is returned.
     */
    public boolean isLastLevel() {
        if (priorityLists == null || level < priorityLists.size() - 1) {
            return false;
        }
        if (AppEnv.isDebuggable()) LOG.I(tag, "已经到最后一层，不会再向下请求");
        return true;
    }

    /**
     * Within this class it is called only from scheduler tasks, so the increment and the next
     * level's request happen on that one thread.
     */
    public void loadNextLevel() {
        level++;
        requestPriority(level);
    }

    /**
     * 加载奖励视频广告
     *
     * @param loadCallback [回调函数]其中onLoaded回调请求到的全部RewardVideo广告素材
     * @param isPreloading [是否预加载]
     */
    public void load(final LoadCallback loadCallback, final boolean isPreloading) {
        level = 0;
        this.callback = loadCallback;
        if (AppEnv.isDebuggable()) LOG.I(tag, "loadRewardVideo");
        getScheduler().execute(new Runnable() {
            @Override
            public void run() {
                List<AdConfig> rules = AdConfigManager.getInstance().getStrategyList(pos);
                if (rules == null || rules.isEmpty()) {
                    if (callback != null) {
                        callback.onEmpty();
                    }
                    if (AppEnv.isDebuggable()) LOG.E(tag, "rules 为空 ！！！，终止请求");
                    return;
                }
                // 根据rules构建优先级列表
                buildPriorityLists(rules, isPreloading);
                // 没有可请求的广告，终止。
                if (priorityLists.isEmpty()) {
                    if (callback != null) {
                        callback.onEmpty();
                    }
                    if (AppEnv.isDebuggable())
                        LOG.E(tag, "FetcherList 为空 ！！！，终止请求");
                    return;
                }

                // requestLevel records the type of the first source in level 0.
                if (priorityLists.get(0) != null && priorityLists.get(0).size() > 0) {
                    requestLevel = priorityLists.get(0).get(0).getType();
                }

                startTime = SystemClock.elapsedRealtime();
                // Level 0 starts before the timeout is scheduled. Its callbacks queue on this same
                // one-thread scheduler, so they can't run until this task returns and
                // timeoutFuture has been set.
                requestPriority(level);

                // 定时器，10s退出结束
                timeoutFuture = getScheduler().schedule(new Runnable() {
                    @Override
                    public void run() {
                        RequestThreadPool.execute2(new Runnable() {
                            @Override
                            public void run() {
                                onTimeout();
                            }
                        });
                    }
                }, 10, TimeUnit.SECONDS);
            }
        });
    }

    // 当前请求到的素材是否需要继续下一层
    public boolean shouldLoadNext(ArrayList<BaseRewardVideoAd> results) {
        // Returns false as soon as one result is not marked full screen and has neither
        // "rewardToInsert" nor "fullScreen" as its extra; it also returns false on the last level.
        // For example, at level 0 of three, two results that are both marked full screen give
        // true, so the next level is requested; an empty list gives true as well.
        boolean hasFullScreen = false;
        if (results != null && results.size() > 0) {
            for (BaseRewardVideoAd result : results) {
                if (result.isFullScreen() || "rewardToInsert".equals(result.getExtra()) || "fullScreen".equals(result.getExtra())) {
                    continue;
                }
                if (AppEnv.isDebuggable())
                    LOG.I(tag, "当前存在非bidding 非插屏的素材，不会再向下请求");
                hasFullScreen = true;
                break;
            }
        }
        if (hasFullScreen || isLastLevel()) {
            return false;
        }
        return true;
    }

    /**
     * Per-level report groups keyed by weight. Scheduler tasks write them, and getStats returns
     * the live map to any caller.
     */
    public final Map<Integer, ReportGroup> statsMap = new ConcurrentHashMap<>();

    public Map<Integer, ReportGroup> getStats() {
        return statsMap;
    }

    public int requestLevel = 0;
    public int getRequestLevel(){
        return requestLevel;
    }
}
