/*
 * Keeps a per-slot cache of finished ad fetch tasks and decides from each slot's SlotCfg whether
 * tasks may be kept, how many and which ones. Configuration is read fresh on every call through
 * getConfig. A sourceName of "YES" turns caching on for a slot, showPlan.showType caps the count,
 * and showPlan.sourceLimits lists the cacheable sources with their lifetime in seconds. Callers
 * stamp a task's enter time with getExpireTime, store tasks through cacheTasks or the winner
 * variants, and read back through getCacheTasks only tasks whose enter time is still later than
 * the current time. The splash methods are the same calls fixed to the "SCREEN" slot.
 */
package ad.cache;

import android.text.TextUtils;

import ad.AdFetcher;
import ad.config2.SlotCfg;
import ad.core2.SspAdManager;
import ad.fetch.BaseAdFetcher;
import ad.util.AdUtil;
import ad.util.AppEnv;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * T is bound to fetchers so that stored tasks expose getEnterTime, getSource, getResult,
 * setFinished and release, which are the calls this cache makes on them.
 */
public class AdCacheManager2<T extends AdFetcher<T, BaseAdFetcher>> {

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * object visible to other threads. Because it is declared with the raw type, callers get
     * unchecked element types.
     */
    public static volatile AdCacheManager2 instance;

    /**
     * Maps a slot key to its stored tasks. Every write replaces the whole list for a slot instead
     * of editing it in place, and the map is a plain HashMap with no locking around it.
     */
    public Map<String, ArrayList<T>> cache = new HashMap<>();

    /**
     * Returned by getSplashTimeout when getTimeout gives -1, which happens when the "SCREEN" slot
     * has no config.
     */
    public static final int defaultTimeout = 5000; //开屏默认超时时间

    public static final String cacheTag = "【竞价缓存】";

    public static AdCacheManager2 getInstance() {
        if (instance == null) {
            synchronized (AdCacheManager2.class) {
                if (instance == null) {
                    instance = new AdCacheManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Asks SspAdManager for the slot's strategy twice and returns null when there is none, so
     * every caller below treats a null config as caching unsupported or disabled.
     */
    private SlotCfg getConfig(final String pos) {
        return SspAdManager.getStrategy(pos) != null ? SspAdManager.getStrategy(pos).getPosCfg() : null;
    }

    /**
     * Reads the cache size cap from showPlan.showType. It is 0 when the config or showPlan is
     * missing, and a cap of 0 makes both store paths return without changing the cache.
     */
    private int getCacheLimit(String pos) {
        SlotCfg config = getConfig(pos);
        if (config != null) {
            SlotCfg.ShowPlan showPlan = config.showPlan;
            return showPlan != null ? showPlan.showType : 0;
        }
        return 0;
    }

    /**
     * 添加缓存, 不考虑线程安全
     *
     * @param tasks 任务列表
     */
    private void putTasksToCache(final String pos, final ArrayList<T> tasks) {
        // Returns before the limit is read, so an unsupported slot keeps whatever list it already
        // had.
        if (TextUtils.isEmpty(pos) || tasks == null || !isCacheSupported(pos)) return;
        ArrayList<T> takedList = new ArrayList<>();
        int cacheLimit = getCacheLimit(pos);
        if (AppEnv.isDebuggable()) {
            String log = "putCacheTasks\n" + "================== 存入缓存 =================\n"
                    + "当前广告位 : " + pos + "\n"
                    + "未处理队列 size : " + tasks.size() + "\n"
                    + "允许存入缓存 size : " + cacheLimit + "\n"
                    + "=================================================";
        }
        // A zero cap leaves the existing entry untouched, while an empty task list just below
        // resets the slot to an empty list.
        if (cacheLimit == 0) return;
        ArrayList<T> newCache = new ArrayList<>();
        long nowTime = Calendar.getInstance().getTimeInMillis();
        if (tasks.size() == 0) {
            cache.put(pos, newCache);
            return;
        }
        // Only the first cacheLimit tasks are considered, in the caller's order. A negative cap
        // takes none and stores an empty list.
        if (tasks.size() > cacheLimit) {
            for (int i = 0; i < cacheLimit; i++) {
                takedList.add(tasks.get(i));
            }
        } else {
            takedList.addAll(tasks);
        }

        for (int i = 0; i < takedList.size(); i++) {
            if (takedList.get(i) == null) continue;
            // The flag is true while the task's enter time, the stamp from getExpireTime, still
            // lies after now. Example: with now 1000, cap 2 and enter times 1500 and 900, only the
            // first task is stored. An enter time of 0 is never kept.
            boolean isExpried = nowTime < takedList.get(i).getEnterTime();
            if (isExpried) {
                if (AppEnv.isDebuggable()) {
                    String log = "putCacheTasks\n" + "================== 存入缓存队列 =================\n"
                            + "第  " + i + " 次 \n"
                            + "当前任务reqId : " + takedList.get(i).getResult().getRequestTokenValue() + "\n"
                            + "当前任务广告源 : " + takedList.get(i).getSource() + "\n"
                            + "当前任务失效时间 : " + takedList.get(i).getEnterTime() + "\n"
                            + "获取缓存时间  : " + nowTime + "\n"
                            + "当前任务是否已经缓存过 ？  :  " + takedList.get(i).isEmpty() + "\n"
                            + "是否存入缓存 ？  :  是" + "\n"
                            + "=================================================";
                }
                // Each kept task is marked finished and has release() called on it before it is
                // stored.
                takedList.get(i).setFinished(true);
                takedList.get(i).release();
                newCache.add(takedList.get(i));
            } else if (AppEnv.isDebuggable()) {
                String log = "putCacheTasks\n" + "================== 存入缓存队列 =================\n"
                        + "第  " + i + " 次 \n"
                        + "当前任务广告位 : " + takedList.get(i).getResult().getPosId() + "\n"
                        + "当前任务reqId : " + takedList.get(i).getResult().getRequestTokenValue() + "\n"
                        + "当前任务广告源 : " + takedList.get(i).getSource() + "\n"
                        + "当前任务失效时间 : " + takedList.get(i).getEnterTime() + "\n"
                        + "获取缓存时间  : " + nowTime + "\n"
                        + "当前任务是否已经缓存过 ？  :  " + takedList.get(i).isEmpty() + "\n"
                        + "是否存入缓存 ？  :  否" + "\n"
                        + "=================================================";
            }
        }
        if (AppEnv.isDebuggable()) {
            String log = "putCacheTasks\n" + "================== 缓存结果 =================\n"
                    + "当前广告位 : " + pos + "\n"
                    + "缓存队列大小 : " + newCache.size() + "\n"
                    + "=================================================";
        }
        // Replaces any previous list for the slot; earlier cached tasks are not carried over here,
        // unlike putTasksWithWinner.
        cache.put(pos, newCache);
    }

    /**
     * 添加缓存(指定竞胜者), 不考虑线程安全
     *
     * @param tasks  任务列表
     * @param winner 指定竞胜者
     */
    @Deprecated
    private void putTasksWithWinner(final String pos, final ArrayList<T> tasks, final T winner) {
        // Null or empty task lists return early, so unlike putTasksToCache this path never resets
        // a slot to empty.
        int cacheLimit = getCacheLimit(pos);
        if (TextUtils.isEmpty(pos) || !isCacheSupported(pos) || cacheLimit == 0 || tasks == null || tasks.isEmpty())
            return;

        if (AppEnv.isDebuggable()) {
            String log = "putCacheTasks\n" + "================== 存入缓存 =================\n"
                    + "当前广告位 : " + pos + "\n"
                    + "未处理队列 size : " + tasks.size() + "\n"
                    + "允许存入缓存 size : " + cacheLimit + "\n"
                    + "=================================================";
        }

        // Set when any incoming task reports isEmpty(). In that case the slot's previous cache is
        // not merged in below.
        boolean empty = false;
        for (T task : tasks) {
            if (task.isEmpty()) {
                empty = true;
            }
        }

        ArrayList<T> newCache = new ArrayList<>();
        //上次缓存
        ArrayList<T> lastCache = cache.get(pos);
        if (lastCache != null && lastCache.size() > 0) {
            if (!empty) {
                if (AppEnv.isDebuggable()) {
                    String log = "\n上次剩余缓存 ：" + lastCache.size() + "条";
                }
                // Previous entries are appended to the caller's own list, after the new tasks, so
                // new tasks come first when the cap truncates later.
                tasks.addAll(lastCache);
            }
        }
        //本次缓存
        if (AppEnv.isDebuggable()) {
            String log = "\n未处理的缓存任务有 ：" + tasks.size() + "条";
        }
        long nowTime = Calendar.getInstance().getTimeInMillis();
        boolean removed;
        if (winner != null) {
            // remove uses equals and drops only the first matching element, so the winner is not
            // stored. removed is false when winner is null or absent.
            removed = tasks.remove(winner);
        } else {
            removed = false;
        }

        if (winner != null && AppEnv.isDebuggable()) {
            String log = "putCacheTasks\n" + "================== 删除胜出任务 =================\n"
                    + "当前任务reqId : " + winner.getResult().getRequestTokenValue() + "\n"
                    + "当前任务广告源 : " + winner.getSource() + "\n"
                    + "当前任务失效时间 : " + winner.getEnterTime() + "\n"
                    + "获取缓存时间  : " + nowTime + "\n"
                    + "当前任务是否已经缓存过 ？  :  " + winner.isEmpty() + "\n"
                    + "是否从队列中删除 : " + removed + "\n"
                    + "=================================================";
        }

        // A task survives only if its source is listed for the slot, its enter time is non-zero,
        // and that time is after now. Example: with now 1000, tasks (listed, 1500), (listed, 0)
        // and (unlisted, 2000) keep only the first.
        for (int i = 0; i < tasks.size(); i++) {
            if (isSourceCacheable(pos, tasks.get(i).getSource()) && tasks.get(i).getEnterTime() != 0
                    && nowTime < tasks.get(i).getEnterTime()) {
                newCache.add(tasks.get(i));
            } else {
                if (AppEnv.isDebuggable()) {
                    String log = "====================== 被过滤的任务=================== \n" +
                            "当前任务广告位 : " + tasks.get(i).getResult().getPosId() + "\n" +
                            "当前任务reqId : " + tasks.get(i).getResult().getRequestTokenValue() + "\n" +
                            "当前任务广告源 : " + tasks.get(i).getSource() + "\n" +
                            "缓存失败 " + "\n" +
                            "原因 : " + "\n" +
                            "广告源支持缓存吗 ? : " + isSourceCacheable(pos, tasks.get(i).getSource()) + "\n" +
                            "当前任务没有设置失效时间吗 ？ : " + (tasks.get(i).getEnterTime() == 0) + "\n" +
                            "当前任务过了有效时间吗？  : " + nowTime + "\n" +
                            "=======================================================";
                }
            }
        }
        if (AppEnv.isDebuggable()) {
            String log = "\n本次 符合缓存条件的任务有 ：" + newCache.size() + "条";
        }
        ArrayList<T> tmpCache = new ArrayList<>();
        // Truncates to the cap and keeps the order. subList is a view, so it is copied into
        // finalList before use.
        List<T> subList = newCache.subList(0, Math.min(newCache.size(), cacheLimit));
        ArrayList<T> finalList = new ArrayList<>(subList);
        for (int i = 0; i < finalList.size(); i++) {
            if (finalList.get(i) == null) continue;

            if (AppEnv.isDebuggable()) {
                String log = "\n第  " + i + "\n"
                        + "当前任务广告位 : " + finalList.get(i).getResult().getPosId() + "\n"
                        + "当前任务reqId : " + finalList.get(i).getResult().getRequestTokenValue() + "\n"
                        + "当前任务广告源 : " + finalList.get(i).getSource() + "\n"
                        + "当前任务失效时间 : " + finalList.get(i).getEnterTime() + "\n"
                        + "获取缓存时间  : " + nowTime + "\n"
                        + "当前任务是缓存 ？  :  " + (finalList.get(i).isEmpty() ? " 是 " : " 否 ");
            }

            // Marked finished and released before storing, as in putTasksToCache.
            finalList.get(i).setFinished(true);
            finalList.get(i).release();
            tmpCache.add(finalList.get(i));
            if (AppEnv.isDebuggable()) {
                String log = "\n第  " + i + "条 缓存 成功\n";
            }
        }
        // Replaces the slot's list even when nothing qualified, which leaves an empty list.
        cache.put(pos, tmpCache);

        if (AppEnv.isDebuggable()) {
            String log = "\n本次次缓存 共存入 ：" + tmpCache.size() + "条";
        }
    }

    /**
     * 添加闪屏缓存, 不考虑线程安全
     *
     * @param tasks 任务
     */
    public void addSplashTask(T tasks) {
        // The task is stored only if the splash slot supports caching and the task's source is
        // configured; otherwise it is dropped without notice. tasks must not be null, because
        // getSource is called on it.
        if (isCacheSupported("SCREEN") && isSourceCacheable("SCREEN", tasks.getSource())) {
            // Starts from the splash entries that are currently valid, which getCacheTasks returns
            // as a newly built list, and appends the new task to it.
            ArrayList<T> lastTasks = getSplashCacheTasks();
            if (lastTasks == null) {
                lastTasks = new ArrayList<>();
            }
            lastTasks.add(tasks);
            if (AppEnv.isDebuggable()) {
                String log = "addSplashTimeoutCache\n" + "================== 获取缓存任务 =================\n"
                        + "当前广告位 : " + "SCREEN" + "\n"
                        + "当前任务 广告源 : " + tasks.getSource() + "\n"
                        + "当前任务 REQID : " + tasks.getResult().getRequestTokenValue() + "\n"
                        + "=================================================";
            }
            // Stores through the winner path with no winner, so source filtering, expiry filtering
            // and the showType cap all apply to the combined list.
            putTasksWithWinner("SCREEN", lastTasks, null);
        }
    }

    /**
     * Returns the per-source lifetime list only when the slot's sourceName is "YES", otherwise
     * null. isSourceCacheable and getExpireTime treat null as nothing cacheable.
     */
    public List<SlotCfg.SourceLimit> getSourceConfigs(String pos) {
        SlotCfg config = getConfig(pos);
        if (config != null) {
            boolean isShow = false;
            if (!TextUtils.isEmpty(config.sourceName) && config.sourceName.equals("YES")) {
                isShow = true;
            }
            if (isShow) {
                SlotCfg.ShowPlan showPlan = config.showPlan;
                if (showPlan != null) {
                    return showPlan.sourceLimits;
                }
            }
        }
        return null;
    }

    /**
     * 获取缓存
     */
    public ArrayList<T> getCacheTasks(String pos) {
        // Returns null for an empty key or an unsupported slot. Returns an empty list when nothing
        // is cached or every entry has lapsed.
        if (TextUtils.isEmpty(pos)) {
            return null;
        }
        if (!isCacheSupported(pos)) {
            if (AppEnv.isDebuggable()) {
                String log = "getCacheTasks\n" + "================== 获取缓存任务 =================\n"
                        + "当前广告位 : " + pos + "\n"
                        + "当前广告位不支持缓存 " + "返回 " + " \n"
                        + "=================================================";
            }
            return null;
        }
        //检查缓存合法性
        ArrayList<T> takedList = new ArrayList<>();
        //合法性检查
        long nowTime = Calendar.getInstance().getTimeInMillis(); //获取当前时间
        List<T> lastCache = cache.get(pos);
        if (lastCache != null) {
            // Filtering here does not prune the map: lapsed tasks stay stored until the next put
            // replaces the slot's list.
            for (T task : lastCache) {
                boolean isExpried = nowTime < task.getEnterTime();
                if (isExpried) {
                    String log = "getCacheTasks\n" + "================== 获取缓存任务 =================\n"
                            + "当前任务广告位 : " + task.getResult().getPosId() + "\n"
                            + "当前任务广告源 : " + task.getSource() + "\n"
                            + "当前任务失效时间 : " + task.getEnterTime() + "\n"
                            + "获取缓存时间  : " + nowTime + "\n"
                            + "当前任务是否已经缓存过 ？  :  " + task.isEmpty() + "\n"
                            + "是否加入缓存队列 ？  :  是" + "\n"
                            + "=================================================";
                    takedList.add(task);
                } else {
                    String log = "getCacheTasks\n" + "================== 获取缓存任务 =================\n"
                            + "当前任务广告位 : " + task.getResult().getPosId() + "\n"
                            + "当前任务reqId : " + task.getResult().getRequestTokenValue() + "\n"
                            + "当前任务广告源 : " + task.getSource() + "\n"
                            + "当前任务失效时间 : " + task.getEnterTime() + "\n"
                            + "获取缓存时间  : " + nowTime + "\n"
                            + "当前任务是否已经缓存过 ？  :  " + task.isEmpty() + "\n"
                            + "是否加入缓存队列 ？  :  否" + "\n"
                            + "=================================================";
                }
            }
        }
        if (AppEnv.isDebuggable()) {
            String log = "getCacheTasks\n" + "================== 获取缓存结果 =================\n"
                    + "当前广告位 : " + pos + "\n"
                    + "缓存队列大小 : " + takedList.size() + "\n"
                    + "=================================================";
        }
        return takedList;
    }


    /**
     * Gives the absolute time at which a task from this source lapses: now plus the source's limit
     * in seconds times 1000. Example: a limit of 30 at now 1,000,000 yields 1,030,000. Returns 0
     * when no source matches, and neither store path caches an enter time of 0. The source is
     * matched as given, without the alias used in isSourceCacheable.
     */
    public long getExpireTime(String pos, String source) {
        List<SlotCfg.SourceLimit> sourceConfigs = getSourceConfigs(pos);
        if (sourceConfigs == null || sourceConfigs.size() <= 0) return 0;
        for (SlotCfg.SourceLimit sourceLimit : sourceConfigs) {
            if (!TextUtils.isEmpty(sourceLimit.source) && !TextUtils.isEmpty(source)) {
                if (sourceLimit.source.equals(source)) {
                    long enterTime = Calendar.getInstance().getTimeInMillis() + sourceLimit.limit * 1000L;
                    String log = "设置缓存失效时间\n" + "================== 获取缓存任务 =================\n"
                            + "广告源 " + "   : " + source + "\n"
                            + "当前时间 " + " : " + (enterTime - sourceLimit.limit * 1000L) + "\n"
                            + "过期时间 " + " : " + enterTime + "\n"
                            + "缓存时长 " + " : " + sourceLimit.limit;
                    return enterTime;
                }
            }
        }
        return 0;
    }

    public int getTimeout(String pos) {
        SlotCfg config = getConfig(pos);
        if (config != null) {
            // The timeout is parsed from the config's ctaText field. -1 is returned directly only
            // when the slot has no config.
            return AdUtil.parseIntSafe(config.ctaText);
        }
        return -1;
    }

    public int getSplashTimeout() {
        int tag = getTimeout("SCREEN");
        return tag == -1 ? defaultTimeout : tag;
    }

    public ArrayList<T> getSplashCacheTasks() {
        return getCacheTasks("SCREEN");
    }

    /**
     * Reads showPlan.label, a different flag from the sourceName check in isCacheSupported. No
     * store or read path in this class consults it.
     */
    public boolean isCacheEnabled(final String pos) {
        SlotCfg config = getConfig(pos);
        if (config != null) {
            SlotCfg.ShowPlan showPlan = config.showPlan;
            if (showPlan != null && "YES".equals(showPlan.label)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSourceCacheable(final String pos, String source) {
        // CHUANYUEBRAND 源按 ssp 的缓存配置匹配
        if (!TextUtils.isEmpty(source) && source.equals("CHUANYUEBRAND")) source = "ssp";
        List<SlotCfg.SourceLimit> sourceConfigs = getSourceConfigs(pos);
        if (sourceConfigs != null && sourceConfigs.size() > 0) {
            // Returns true on the first exact, case-sensitive match. An empty source, or a missing
            // or empty config list, gives false.
            for (SlotCfg.SourceLimit sourceLimit : sourceConfigs) {
                if (!TextUtils.isEmpty(sourceLimit.source) && !TextUtils.isEmpty(source)) {
                    if (sourceLimit.source.equals(source)) return true;
                }
            }
        }
        return false;
    }

    public boolean isSplashCacheEnabled() {
        return isCacheEnabled("SCREEN");
    }

    /**
     * This is the gate checked by every store and read path in the class.
     */
    public boolean isCacheSupported(String pos) {
        SlotCfg config = getConfig(pos);
        return config != null && "YES".equals(config.sourceName);
    }

    public void cacheTasks(String pos, ArrayList<T> tasks) {
        putTasksToCache(pos, tasks);
    }

    @Deprecated
    public void cacheWithWinner(String pos, ArrayList<T> tasks, T winner) {
        putTasksWithWinner(pos, tasks, winner);
    }

    /**
     * Sends the splash slot through the deprecated winner path, which merges prior entries and
     * removes the winner before applying the cap.
     */
    public void cacheSplashWithWinner(ArrayList<T> tasks, T winner) {
        cacheWithWinner("SCREEN", tasks, winner);
    }

}
