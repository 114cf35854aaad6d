/*
 * Runs a group of bid tasks for one ad slot, tracks their outcomes through one shared listener,
 * and decides which ads to deliver. The constructor attaches the listener to every task, and
 * executeWithRequest starts all tasks at once. Each success or failure moves a task from
 * runningTasks into finishedTasks, and a success also puts it in successTasks. When every task has
 * finished, or the main-thread timeout fires, finish picks the slot cache pool, the shared
 * position cache pool, or direct price ranking, then reports bid data and hands the ads to the
 * fetch callback on the main thread. The listener's monitor guards the task lists and the
 * cancelled flag.
 */
package app.ad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.torbedor.utils.LOG;

import ad.agent.ConcurrentFetcherAgent;
import ad.cache.AdCacheManager;
import ad.cache.AdCachePool;
import ad.cache.PoolResult;
import ad.cache.PosShareCachePool;
import ad.callback.AdFetchCallback;
import ad.fetch.BaseAdFetcher;
import ad.fetch.SelfRenderAdFetcher;
import ad.net.HttpClient;
import ad.render.BaseAd;
import ad.report.ReportItem;
import ad.util.AppEnv;
import ad.util.AdLog;
import ad.util.ThreadRandom;
import app.runtime.SdkDelegate;
import sdk.report.EventReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 多线程适配器类：多线程任务{@link BidTask}的执行器。
 *
 * @param <T> {@link BidTask}
 */
public class ConcurrentTaskHandler<T extends BidTask<T, SelfRenderAdFetcher>>
{
    /**
     * The timeout is not armed when requests start. It is armed by the first task that finishes,
     * so the remaining tasks get this long after the first result.
     */
    public static final long TIMEOUT_MS                 = 5000;                    // 默认广告请求超时：5s
    public static final int  MSG_TIMEOUT                = 101;                     // 广告请求超时信息
    /**
     * Passed to TaskCallback.onError as an error code, not posted to the Handler.
     */
    public static final int   MSG_NO_AVAILABLE_TASK     = 101;                     // 广告任务执行无效信息
    public static final String NO_TASK_MSG              = "没有可用任务";           // 广告任务执行无效信息
    public static final int   CODE_ALL_DONE             = 102;                     // 没有任务完成时的错误码
    public static final String ALL_DONE_MSG  = "没有任务已经完成";                  // 没有任务已经完成

    public final BidTaskListener<T> listener;                                      // 单一广告任务的监听器
    public AdFetchCallback adListener;
    /**
     * A copy of the constructor's list. finishedTasks reaching its size is the signal that every
     * task is done.
     */
    public volatile ArrayList<T> tasks;                                            // 广告任务队列
    /**
     * The three task lists stay null until execute or executeWithRequest creates them, so tasks
     * must not call back before that.
     */
    public volatile ArrayList<T> runningTasks;                                     // 正在运行中的任务
    public volatile ArrayList<T> successTasks;                                     // 已完成的任务
    public volatile ArrayList<T> finishedTasks;                                    // 请求完成成功/失败任务
    /**
     * Set by the first execute call, so any later execute or executeWithRequest call returns at
     * once.
     */
    public volatile boolean started;                                               // 是否已开始请求
    /**
     * Never reset. Once true, listener callbacks only report status and no longer move tasks or
     * trigger finish.
     */
    public volatile boolean cancelled;                                             // 是否已取消网络请求
    public TaskCallback callback;                                                  // 广告执行监听器
    public Handler timeoutHandler;                                                 // 请求超时监听
    public long timeoutMs = TIMEOUT_MS;                                            // 请求超时时间
    /**
     * Read from params[3]. It caps how many ads settleBidPrice collects and is the count requested
     * from the shared pool.
     */
    public int requiredCount;
    public final String adSlotId;
    public List<ReportItem> results;                                               // 携带竞价消息上报的结果
    public String lastRequestId;                                                   // 竞价胜出或者获取缓存最后一次请求广告id
    public String sourceKey;
    public long requestTime;                                                       // 最后一次竞价广告的首层请求时间
    /**
     * Keyed by the ad type parsed as an int. Entries are appended on each recordBidMonitor call
     * and never cleared here.
     */
    public HashMap<Integer, List<ReportItem>> bidMonitorMap = new HashMap<Integer, List<ReportItem>>(); // 竞价胜出广告上报对应关系

    /**
     * Set only by execute. It makes finish take its first branch even when no task has succeeded.
     */
    public boolean executing;
    public final String logTag = "ssp_ConcurrentTaskHandler";

    public ConcurrentTaskHandler(String adSlotId, List<T> tasks)
    {
        // A zero timeout keeps TIMEOUT_MS.
        this(adSlotId, tasks, 0L);
    }

    public ConcurrentTaskHandler(String adSlotId, List<T> tasks, long timeout)
    {
        // Bound to the main looper, so onTimeout always runs on the main thread, whichever thread
        // posted the delayed message.
        timeoutHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == MSG_TIMEOUT)
                {
                    onTimeout();
                }
            }
        };
        // One listener instance serves all tasks. Its synchronized methods lock the listener, the
        // same monitor that cancelAll and onTimeout take.
        listener = new BidTaskListener<T>()
        {
            @Override
            public synchronized void onFailed(T task, int errcode, String message)
            {
                // A second report for a task that already finished is dropped, so finishedTasks
                // never holds duplicates and its size cannot pass tasks.size().
                if (finishedTasks.contains(task))
                {
                    return;
                }
                task.setTrackParam("request_fail", "code: " + errcode + ", msg: " + message);
                // After cancellation the failure is only reported. The task stays in place and
                // finish is not triggered again, because the cancelling path has already handled
                // it.
                if (cancelled)
                {
                    task.reportStatus("3", "2");
                    return;
                }
                task.reportStatus("1", "2");
                runningTasks.remove(task);
                finishedTasks.add(task);
                // Example: with 3 tasks, the third callback brings finishedTasks to 3. The pending
                // timeout is removed so finish does not run a second time from onTimeout.
                if (finishedTasks.size() == ConcurrentTaskHandler.this.tasks.size())
                {
                    timeoutHandler.removeMessages(MSG_TIMEOUT);
                    finishSafely();
                }
                else if (!timeoutHandler.hasMessages(MSG_TIMEOUT))
                {
                    timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeoutMs);
                }
            }

            @Override
            public synchronized void onAdded(T task)
            {
                // A task added after cancellation is stopped at once and reported, and it never
                // enters runningTasks.
                if (cancelled)
                {
                    task.cancel(true);
                    task.reportStatus("4", "2");
                    return;
                }

                runningTasks.add(task);
            }

            @Override
            public synchronized void onSuccess(T task)
            {
                if (finishedTasks.contains(task))
                {
                    return;
                }
                task.setTrackParam("request_suc", "");
                if (cancelled)
                {
                    task.reportStatus("3", "2");
                    return;
                }
                runningTasks.remove(task);
                // Unlike onFailed, a success is also recorded in successTasks, which finish later
                // settles.
                successTasks.add(task);
                finishedTasks.add(task);
                if (finishedTasks.size() == ConcurrentTaskHandler.this.tasks.size())
                {
                    timeoutHandler.removeMessages(MSG_TIMEOUT);
                    finishSafely();
                }
                else if (!timeoutHandler.hasMessages(MSG_TIMEOUT))
                {
                    timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeoutMs);
                }
            }
        };
        this.adSlotId = adSlotId;
        // sourceKey ends up holding the last task's key. An empty list leaves it null.
        for (T task : tasks)
        {
            task.setListener(listener);
            sourceKey = task.getSourceKey();
        }
        this.tasks = new ArrayList<T>(tasks);
        // A zero or negative timeout keeps the default.
        if (timeout > 0L)
        {
            this.timeoutMs = timeout;
        }
    }

    /**
     * Sends one "price" event for the ad, with the given sdkId placed next to the ad's own sdk id.
     */
    public void reportBidPrice(String sdkId, BaseAd baseAd)
    {
        EventReporter.report(baseAd.getAdId(), "", baseAd.getSdkId(), sdkId, "price", baseAd.getAdSource(), baseAd.getAdType(), "", String.valueOf(baseAd.getBidType()), "", "", "");
    }

    /**
     * Builds one ReportItem per winning ad (state 1) and one per pooled ad that did not win (state
     * 2), and appends each to bidMonitorMap under its ad type. A null result records nothing.
     */
    public void recordBidMonitor(PoolResult result, long curTime)
    {
        if (result != null)
        {
            // 命中
            List<BaseAd> winAds = result.getAds();
            if (winAds != null)
            {
                for (BaseAd ad : winAds)
                {
                    ReportItem report = new ReportItem();
                    report.monitorId = ad.getBidType();
                    report.state = 1;
                    report.levelType = 2;
                    // bidNum is the ad's running bid count plus one, and it is written back so the
                    // next round increments it. Example: count 2 gives 3, while a count of 0 or a
                    // negative count gives 1.
                    if (ad.getBidCount() >= 1)
                    {
                        report.bidNum = ad.getBidCount() + 1;
                    }
                    else
                    {
                        report.bidNum = 1;
                    }

                    ad.setBidCount(report.bidNum);
                    report.setPriceHidden(ad.isPriceHidden());
                    // 0 only when the ad's load time equals curTime, the timestamp the caller
                    // passes; any other load time gives 1.
                    report.cacheFlag = ad.getLoadTime() == curTime ? 0 : 1;
                    report.price = (int) ad.getMinPriceValue();
                    report.bidId = result.getBidId();
                    report.fid = ad.getBidType();
                    report.strategyId = ad.getStrategyId();
                    report.groupId = ad.getGroupId();
                    // Integer.parseInt throws NumberFormatException if the ad type is not a
                    // decimal number.
                    int type = Integer.parseInt(ad.getAdType());
                    // Get-or-create: a type seen for the first time gets a new list, and the list
                    // is put back either way.
                    List<ReportItem> items = bidMonitorMap.get(type);
                    if (items == null)
                    {
                        items = new ArrayList<ReportItem>();
                    }

                    items.add(report);
                    bidMonitorMap.put(type, items);
                    // 相关上报信息
                    reportBidPrice(ad.getSdkId(), ad);
                    // Winning ads are tagged with the cache origin, this slot id and the pool's
                    // bid id before delivery.
                    ad.setFromCache(ad.getLoadTime() != curTime);
                    ad.setSdkKey(adSlotId);
                    ad.setBidId(result.getBidId());
                    if (AppEnv.isDebuggable())
                    {
                        AdLog.logError("gUrl_ssp_sdk_report "
                                + "reportBidMonitor: \n"
                                + "======== 广告池竞价信息 ==========\n"
                                + " sid :" + report.getSid() + "\n"
                                + " req :" + report.getReq() + "\n"
                                + " bid :" + report.getBid() + "\n"
                                + " price :" + report.getPrice() + "\n"
                                + " cache :" + report.getCache() + "\n"
                                + " bidId :" + report.bidId + "\n"
                                + " bidNum :" + report.bidNum + "\n"
                                + " fid :" + report.fid);
                    }
                }
            }

            // 没有命中
            List<BaseAd> pooledAds = result.getPooledAds();
            if (pooledAds != null)
            {
                for (BaseAd ad : pooledAds)
                {
                    ReportItem report = new ReportItem();
                    report.monitorId = ad.getBidType();
                    report.state = 2;
                    report.levelType = 2;
                    // Pooled ads always take count plus one, with no floor at 1 as winners have.
                    report.bidNum = ad.getBidCount() + 1;
                    report.setPriceHidden(ad.isPriceHidden());
                    report.cacheFlag = ad.getLoadTime() == curTime ? 0 : 1;
                    report.price = (int) ad.getMinPriceValue();
                    report.bidId = result.getBidId();
                    report.fid = ad.getBidType();
                    report.strategyId = ad.getStrategyId();
                    report.groupId = ad.getGroupId();
                    ad.setBidId(result.getBidId());
                    ad.setBidCount(report.bidNum);
                    if (AppEnv.isDebuggable())
                    {
                        AdLog.logError("gUrl_ssp_sdk_report "
                                + "reportBidMonitor: \n"
                                + "======== 广告池竞价信息 ==========\n"
                                + " sid :" + report.getSid() + "\n"
                                + " req :" + report.getReq() + "\n"
                                + " bid :" + report.getBid() + "\n"
                                + " price :" + report.getPrice() + "\n"
                                + " cache :" + report.getCache() + "\n"
                                + " bidId :" + report.bidId + "\n"
                                + " bidNum :" + report.bidNum + "\n"
                                + " fid :" + report.fid);
                    }

                    int type = Integer.parseInt(ad.getAdType());
                    List<ReportItem> items = bidMonitorMap.get(type);
                    if (items == null)
                    {
                        items = new ArrayList<ReportItem>();
                    }

                    items.add(report);
                    bidMonitorMap.put(type, items);
                }
            }
        }
    }

    /**
     * Settles without starting any request. params must hold an AdFetchCallback at index 1 and an
     * Integer at index 3, or the casts or array access throw.
     */
    public void execute(TaskCallback callback, Object... params)
    {
        if (started)
        {
            return;
        }
        started = true;
        this.callback = callback;
        adListener = (AdFetchCallback) params[1];
        requiredCount = (Integer) params[3];
        if (AppEnv.isDebuggable())
        {
            LOG.E(logTag, "execute -->>   2. task is empty ? " + tasks.isEmpty());
        }

        // An empty task list reports the no-task error and returns before onStart is called.
        if (tasks.isEmpty())
        {
            notifyListener(MSG_NO_AVAILABLE_TASK, NO_TASK_MSG);
            return;
        }

        runningTasks = new ArrayList<T>();
        successTasks = new ArrayList<T>();
        finishedTasks = new ArrayList<T>();

        if (this.callback != null)
        {
            this.callback.onStart();
        }

        executing = true;
        // Runs finish at once on the calling thread. successTasks is empty here, and executing
        // steers finish into its first branch.
        finish();
    }

    /**
     * Same setup as execute, but it starts real requests and leaves finish to the listener or the
     * timeout.
     */
    public void executeWithRequest(ConcurrentFetcherAgent agent, TaskCallback callback, Object... params)
    {
        if (AppEnv.isDebuggable())
        {
            LOG.E(logTag, "execute -->>   1.");
        }

        if (started)
        {
            return;
        }
        started = true;
        this.callback = callback;
        adListener = (AdFetchCallback) params[1];
        requiredCount = (Integer) params[3];
        if (AppEnv.isDebuggable())
        {
            LOG.E(logTag, "execute -->>   2. task is empty ? " + tasks.isEmpty());
        }

        if (tasks.isEmpty())
        {
            notifyListener(MSG_NO_AVAILABLE_TASK, NO_TASK_MSG);
            return;
        }

        runningTasks = new ArrayList<T>();
        successTasks = new ArrayList<T>();
        finishedTasks = new ArrayList<T>();

        if (this.callback != null)
        {
            this.callback.onStart();
        }

        // The start time is stamped only when the agent is at its first index. Later layers reuse
        // that time, which fetchFromCache copies onto delivered ads.
        if (agent.getCurrentIndex() == 0)
        {
            agent.loadStartTime = System.currentTimeMillis();
            LOG.I(logTag, "首层请求时间：" + agent.loadStartTime);
        }
        requestTime = agent.loadStartTime;
        /**
         * 所有求情同时请求
         */
        for (T task : tasks)
        {
            // Every task starts in this loop without waiting. Results come back only through the
            // listener.
            task.startRequest(agent, params);
        }
    }

    public List<ReportItem> getResults()
    {
        return results;
    }

    public String getLastRequestId()
    {
        return lastRequestId;
    }

    public String getSourceKey()
    {
        return sourceKey;
    }

    public HashMap<Integer, List<ReportItem>> getBidMonitorMap()
    {
        return bidMonitorMap;
    }

    private void notifyListener(int errorCode, String message, Object... result)
    {
        // Errors are dropped when no callback was given.
        if (this.callback != null)
        {
            callback.onError(errorCode, message, result);
        }
    }

    private synchronized void finishSafely()
    {
        finish();
    }

    /**
     * With at least one success or executing set: a ready slot cache settles through the bid pool.
     * Otherwise, when the slot uses the shared cache, finish either reports all-done when
     * shouldSkipBidding pools the ads, or fetches from the shared pool. Otherwise it ranks by
     * price. With no success, the shared pool and then the slot pool are tried only when the
     * callback allows caching.
     */
    private synchronized void finish()
    {
        if (AppEnv.isDebuggable())
        {
            LOG.E(logTag, "finish -->>   size > 0 ? " + (successTasks != null && successTasks.size() > 0));
        }

        if ((successTasks != null && successTasks.size() > 0) || executing)
        {
            if (isCacheReady())
            {
                settleFromBidPool(successTasks);
            }
            else if (SdkDelegate.getInstance().isShareCacheEnabled()
                    && PosShareCachePool.getInstance().isEnabled()
                    && SdkDelegate.getInstance().isShareCacheSlot(adSlotId))
            {
                if (shouldSkipBidding(successTasks))
                {
                    notifyListener(CODE_ALL_DONE, ALL_DONE_MSG);
                }
                else
                {
                    fetchFromCache(successTasks);
                }
            }
            else
            {
                settleBidPrice(successTasks);
            }
        }
        else
        {
            // isCacheAllowed reads the callback, so this path expects execute to have stored one.
            if (isCacheAllowed()
                    && SdkDelegate.getInstance().isShareCacheEnabled()
                    && PosShareCachePool.getInstance().isEnabled()
                    && SdkDelegate.getInstance().isShareCacheSlot(adSlotId))
            {
                fetchFromCache(successTasks);
            }
            else if (isCacheAllowed() && isCacheReady())
            {
                settleFromBidPool(successTasks);
            }
            else
            {
                notifyListener(CODE_ALL_DONE, ALL_DONE_MSG);
            }
        }
    }

    /**
     * 缓存池是否可以用
     */
    private boolean isCacheReady()
    {
        return AdCacheManager.getInstance().canUseCache(adSlotId);
    }

    /**
     * Runs onAdFetched on the main thread. Off the main looper it posts there; on it, the call is
     * direct.
     */
    private void deliverAds(final AdFetchCallback callback, final List<BaseAd> ads)
    {
        if (Looper.getMainLooper() != Looper.myLooper())
        {
            HttpClient.runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onAdFetched(ads);
                }
            });
        }
        else
        {
            callback.onAdFetched(ads);
        }
    }

    /**
     * Uses the first task's fetcher for the extras, position id and monitor. With no successes it
     * reads straight from AdCacheManager. Otherwise it first puts every task's pool ads into the
     * cache, then reads back.
     */
    private void settleFromBidPool(ArrayList<T> tasks)
    {
        long firstTime = SystemClock.elapsedRealtime();
        BaseAdFetcher fetcher = this.tasks.get(0).getResult();
        Bundle bundle = fetcher.getExtras();
        String sdkId = fetcher.getPosId();
        boolean isNeedResult = false;                                            // SSP 参数 needResult
        if (bundle != null)
        {
            // needResult defaults to true when the key is missing, but stays false when the
            // fetcher has no extras at all.
            isNeedResult = bundle.getBoolean("bundle_param_need_result", true);
        }
        List<BaseAd> ads;
        if (tasks == null || tasks.isEmpty())
        {
            LOG.E(AdCachePool.poolName, "无填充，直接取");
            ads = AdCacheManager.getInstance().getAds(adSlotId, isNeedResult, true);
        }
        else
        {
            List<BaseAd> puts = new ArrayList<BaseAd>();
            for (T task : tasks)
            {
                puts.addAll(task.getPoolAds());
                ((SelfRenderAdFetcher) task.getResult()).reportBidMonitorDetail("2", "0", 0, true);
            }
            AdCacheManager.getInstance().putAds(adSlotId, puts, fetcher.isBiddingEnabledFlag(), fetcher.getReportStatus(), fetcher.getRetryCount(), fetcher.getAdWidth(), firstTime);
            ads = AdCacheManager.getInstance().getAds(fetcher.getPosId(), isNeedResult, true);
        }

        // An empty result is an error only when needResult is true. Otherwise onSuccess fires and
        // the empty or null list is delivered.
        if ((ads == null || ads.size() == 0) && isNeedResult)
        {
            notifyListener(CODE_ALL_DONE, ALL_DONE_MSG);
        }
        else
        {
            results = new ArrayList<ReportItem>();
            int bidId = 0;
            if (this.tasks != null && (fetcher.getBidMonitor() != null))
            {
                bidId = fetcher.getBidMonitor().id;
                lastRequestId = fetcher.getPriority();
            }
            if (ads != null && !ads.isEmpty())
            {
                for (BaseAd ad : ads)
                {
                    ReportItem report = new ReportItem();
                    report.monitorId = bidId;
                    report.state = 1;
                    // 0 marks an ad whose load time equals firstTime, the stamp used for this
                    // round's put; older cached ads get 1.
                    report.cacheFlag = ad.getLoadTime() == firstTime ? 0 : 1;
                    report.price = (int) ad.getMinPriceValue();
                    report.fid = ad.getBidType();
                    results.add(report);
                    reportBidPrice(sdkId, ad);
                    // The price is reported first and only then zeroed for hidden-price ads, so
                    // the report keeps the real value.
                    if (ad.isPriceHidden())
                    {
                        ad.setPrice(0);
                    }
                    ad.setFromCache(ad.getLoadTime() != firstTime);
                    ad.setSdkKey(sdkId);
                    if (AppEnv.isDebuggable())
                    {
                        AdLog.logError("gUrl_ssp_sdk_report "
                                + "reportBidMonitor: \n"
                                + "======== 广告池竞价信息 ==========\n"
                                + " sid :" + report.getSid() + "\n"
                                + " req :" + report.getReq() + "\n"
                                + " bid :" + report.getBid() + "\n"
                                + " price :" + report.getPrice() + "\n"
                                + " cache :" + report.getCache());
                    }

                }
            }

            if (this.callback != null)
            {
                this.callback.onSuccess();
            }
            deliverAds(adListener, ads);
            // Clears the passed list, which is successTasks, so the same tasks are not settled
            // again.
            if (tasks != null)
            {
                tasks.clear();
            }
        }
    }

    /**
     * Adds the pool ads of every successful task to the shared pool, stamped with firstTime, then
     * fetches up to requiredCount ads for this slot, whether or not anything was added.
     */
    private void fetchFromCache(ArrayList<T> tasks)
    {
        int requiredCount = this.requiredCount;
        long firstTime = SystemClock.elapsedRealtime();
        if (tasks.size() > 0)
        {
            // 在缓存池竞价
            List<BaseAd> puts = new ArrayList<BaseAd>();
            for (T task : tasks)
            {
                puts.addAll(task.getPoolAds());
                ((SelfRenderAdFetcher) task.getResult()).reportBidMonitor("2", "0", 0);
            }
            LOG.I(logTag, "有填充，先存入缓存池一起竞价：" + puts.size());
            PosShareCachePool.getInstance().addAds(puts, firstTime);
        }
        else
        {
            LOG.I(logTag, "无填充，从缓存池取");
        }

        PoolResult poolResult = PosShareCachePool.getInstance().fetchAds(adSlotId, requiredCount);
        // A null result or an empty ad list ends in the all-done error, with no bid data recorded.
        if (poolResult == null 
                || poolResult.getAds() == null
                || poolResult.getAds().size() == 0)
        {
            notifyListener(CODE_ALL_DONE, ALL_DONE_MSG);
        }
        else
        {
            results = new ArrayList<ReportItem>();
            int bidId = 0;
            if (this.tasks != null && this.tasks.size() > 0)
            {
                if(this.tasks.get(0).getResult() != null && this.tasks.get(0).getResult().getBidMonitor() != null)
                {
                    bidId = this.tasks.get(0).getResult().getBidMonitor().id;
                    String requestId = this.tasks.get(0).getResult().getPosId();
                    lastRequestId = this.tasks.get(0).getResult().getPriority();
                }
            }
            // Passing firstTime lets recordBidMonitor flag the ads added just above as not cached.
            recordBidMonitor(poolResult, firstTime);
            if (this.callback != null)
            {
                this.callback.onSuccess();
            }
            List<BaseAd> ads = poolResult.getAds();
            // Every delivered ad carries the first-layer request time saved by executeWithRequest.
            for (BaseAd ad : ads)
            {
                if (ad != null)
                {
                    LOG.I(logTag, "竞胜素材首层请求时间：" + requestTime);
                    ad.setRequestStartTime(requestTime);
                }
            }
            deliverAds(adListener, poolResult.getAds());
            if (tasks != null)
            {
                tasks.clear();
            }
        }
    }

    /**
     * True only when at least one task succeeded, every successful task is render-enabled, and
     * caching is not allowed. In that case their ads go into the shared pool instead of being
     * delivered. Example: 3 successes all render-enabled with caching off gives true; 2 of 3 gives
     * false and nothing is pooled.
     */
    private boolean shouldSkipBidding(ArrayList<T> tasks)
    {
        // A null list never skips bidding.
        if (tasks == null)
        {
            return false;
        }

        boolean hasHolder = isCacheAllowed();

        boolean bidFail = false;
        boolean allRender = false;
        if (tasks.size() > 0)
        {
            List<BaseAd> puts = new ArrayList<BaseAd>();
            int size = 0;
            for (T task : tasks)
            {
                if (((SelfRenderAdFetcher) task.getResult()).isRenderEnabled())
                {
                    puts.addAll(task.getPoolAds());
                    ++size;
                }
            }
            if (size != 0 && size == tasks.size())
            {
                allRender = true;
            }
            if (allRender && !hasHolder)
            {
                // 在缓存池竞价
                PosShareCachePool.getInstance().addAds(puts, SystemClock.elapsedRealtime());
                for (T task : tasks)
                {
                    ((SelfRenderAdFetcher) task.getResult()).reportBidMonitor("2", "0", 0);
                }
            }
        }

        if (allRender && !hasHolder)
        {
            bidFail = true;
        }

        return bidFail;
    }

    /**
     * Sorts tasks by compareBid, then collects winning ads. When one ad is wanted, a random pick
     * breaks ties; otherwise ads are taken in sorted order. Every task then reports its bid
     * status, and the collected ads are delivered.
     */
    private void settleBidPrice(ArrayList<T> tasks)
    {
        int requiredSize = requiredCount;
        final List<BaseAd> winAds = new ArrayList<>();

        Collections.sort(tasks, new Comparator<T>()
        {
            @Override
            public int compare(T o1, T o2)
            {
                return o1.compareBid(o2);
            }
        });

        if (requiredSize == 1 && !tasks.isEmpty())
        {
            ArrayList<T> list = new ArrayList<T>();
            list.add(tasks.get(0));
            // Gathers the run of leading tasks that compare equal to the top one. Example: if A
            // ties B but not C in [A, B, C], the list is [A, B].
            for (int i = 1; i < tasks.size(); i++)
            {
                if (list.get(list.size() - 1).compareBid(tasks.get(i)) == 0)
                {
                    list.add(tasks.get(i));
                }
                else
                {
                    break;
                }
            }

            T task;                                                                        // 随机数选择任务
            if (list.size() > 1)
            {
                // ThreadRandom picks uniformly among the tied leaders, so equal bids do not always
                // favour the same task.
                task = list.get(ThreadRandom.getThreadRandom().nextInt(list.size()));
            }
            else
            {
                task = tasks.get(0);
            }
            winAds.addAll(task.getWinAds());
            if (AppEnv.isDebuggable())
            {
                String debugMsg = "bidPrice\n" +
                                  "================== 当前胜出任务信息 =================\n" +
                                  "reqId : " + task.getResult().getRequestTokenValue() +
                                  "\n当前广告位 : " + task.getResult().getPosId() +
                                  "\n胜出任务广告源 : " + task.getSource() +
                                  "\n是否是缓存 : " + task.isEmpty() +
                                  "\n=================================================";
            }
        }
        else
        {
            for (T task : tasks)
            {
                winAds.addAll(task.getWinAds());
                if (AppEnv.isDebuggable())
                {
                    String debugMsg = "bidPrice\n" +
                                      "================== 当前胜出任务信息 =================\n" +
                                      "reqId : " + task.getResult().getRequestTokenValue() +
                                      "\n当前广告位 : " + task.getResult().getPosId() +
                                      "\n胜出任务广告源 : " + task.getSource() +
                                      "\n是否是缓存 : " + task.isEmpty() +
                                      "\n=================================================";
                }
                // The check runs after adding, so the total can overshoot. Example: required 3,
                // tasks giving 2 ads each, stops after the second with 4 ads.
                if (winAds.size() >= requiredSize)
                {
                    break;
                }
            }
        }

        // Each task's status and track param follow its own isBidSuccess, not whether its ads were
        // among those collected above.
        for (int i = 0; i < tasks.size(); i++)
        {
            if (tasks.get(i).isBidSuccess())
            {
                tasks.get(i).reportStatus("2", "1");
                tasks.get(i).setTrackParam("price","");
            }
            else
            {
                tasks.get(i).reportStatus("2", "2");
                tasks.get(i).setTrackParam("price_fail", String.valueOf(215));
            }
        }

        if (this.callback != null)
        {
            this.callback.onSuccess();
        }

        deliverAds(adListener, winAds);
        // Clears successTasks so a repeated finish has nothing left to settle.
        tasks.clear();
    }

    public boolean isCacheAllowed()
    {
        // Delegates to the callback stored by execute, so it must not be called before execute.
        return callback.isCacheEnabled();
    }

    /**
     * Holding the listener lock keeps cancellation from interleaving with callbacks. Later
     * callbacks see cancelled and only report; finish is not called here.
     */
    public void cancelAll()
    {
        synchronized (listener)
        {
            cancelled = true;
            for (T task : runningTasks)
            {
                task.cancel(true);
            }
            runningTasks.clear();
        }
    }

    /**
     * Runs on the main thread via timeoutHandler. If every task has already finished, it does
     * nothing. Otherwise it cancels the running tasks and settles with whatever succeeded so far.
     */
    public void onTimeout()
    {
        if (AppEnv.isDebuggable())
        {
            LOG.E(logTag, "onTimeOut -->>   ");
        }

        synchronized (listener)
        {
            if (finishedTasks != null && finishedTasks.size() == tasks.size())
            {
                return;
            }
            cancelled = true;
            for (T task : runningTasks)
            {
                task.cancel(true);
            }
            runningTasks.clear();
        }

        // finish is called after the listener lock is released; it is synchronized on the handler
        // itself.
        finish();
    }

    public String getCurrentKey()
    {
        return sourceKey;
    }
}
