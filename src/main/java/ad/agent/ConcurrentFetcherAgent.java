/*
 * Loads an ad position one priority group at a time. load starts at group 0 of the resultGroups
 * built in setConfigs and runs the fetchers that pass the book-price filter through a
 * ConcurrentTaskHandler; when that handler reports an error, loading moves on to the next
 * non-empty group. currentIndex, currentGroup, loadListener, timedOut and destroyed are shared by
 * load, the handler's TaskCallback, tryLoadNext and the timeout and destroy paths. A success
 * reports the group's URLs and destroys the agent; when no group is left, or the agent has timed
 * out or been destroyed, the caller gets onFail 209 and a report is sent.
 */
package ad.agent;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ad.cache.AdCacheManager;
import ad.collection.ListPicker;
import ad.config2.AdConfig;
import ad.config2.ReadTimeCfgManager;
import ad.fetch.SelfRenderAdFetcher;
import ad.listener.AdDisplayListener;
import ad.callback.AdFetchCallback;
import ad.report.ReportItem;
import ad.util.AdLog;
import ad.util.AppEnv;
import app.ad.AdFetcherTask;
import app.ad.ConcurrentTaskHandler;
import app.ad.TaskCallback;
import app.runtime.DataCache;
import app.runtime.SdkDelegate;
import sdk.report.EventReporter;
import stats.report.ReportCodeMapper;
import stats.report.ReportHelper;

/**
 * 组内并发加载广告资源，并统一回调加载结果
 */

public abstract class ConcurrentFetcherAgent extends FetcherAgent<SelfRenderAdFetcher> {

    /**
     * In this class it is read only for posCfg.startPage in loadGroup; when it or its posCfg is
     * null, every task that passed the price filter runs.
     */
    public ReadTimeCfgManager config;
    /**
     * 日志标签
     */
    public final String logTag;
    /**
     * 广告资源是否超时的标记
     */
    public boolean timedOut;
    /**
     * Set by onDestroy; tryLoadNext checks it together with timedOut so a destroyed agent starts
     * no further group.
     */
    public boolean destroyed;
    /**
     * 广告资源分组索引指针
     */
    public int currentIndex = 0;

    /**
     * 广告资源加载回调结果监听
     */
    public AdFetchCallback loadListener;
    /**
     * 广告资源分组处理器
     */
    public ConcurrentTaskHandler currentGroup;
    public long loadStartTime;

    public ConcurrentFetcherAgent(String pos, ReadTimeCfgManager cfg) {
        super(pos);
        this.logTag = "ssp_ConcurrentFetcherAgent";
        this.config = cfg;
    }

    /**
     * 获取指定组
     */
    private ArrayList<SelfRenderAdFetcher> getGroup(int index) {
        // A missing list or an out-of-range index gives null rather than throwing, which load and
        // tryLoadNext treat like an empty group.
        if (resultGroups == null || resultGroups.isEmpty() || index < 0 || index >= resultGroups.size()) {
            return null;
        }
        return resultGroups.get(index);
    }


    /**
     * 获取最后一组
     */
    private ArrayList<SelfRenderAdFetcher> getLastGroup() {
        if (resultGroups == null || resultGroups.size() == 0) {
            return null;
        }
        int length = resultGroups.size();
        return resultGroups.get(length - 1);
    }

    /**
     * 获取下一组
     */
    private ArrayList<SelfRenderAdFetcher> nextGroup(int index) {
        if (resultGroups == null || resultGroups.isEmpty()) {
            return null;
        }
        // currentIndex moves only when a later group exists: with 3 groups, nextGroup(1) sets it
        // to 2 and returns group 2, while nextGroup(2) returns null and leaves it at 2.
        if (index + 1 < groupCount()) {
            currentIndex = index + 1;
            return getGroup(currentIndex);
        }

        return null;
    }

    /**
     * 是否存在指定的广告源
     */
    public boolean containsSource(String title) {
        if (resultGroups != null && !resultGroups.isEmpty()) {
            for (ArrayList<SelfRenderAdFetcher> fetchers : resultGroups) {
                if ((fetchers != null && fetchers.size() > 0)) {
                    for (SelfRenderAdFetcher fetcher : fetchers) {
                        // Compares each fetcher's title, which the base class sets to the config
                        // weight as text, and returns at the first match.
                        if (fetcher != null && !TextUtils.isEmpty(fetcher.getTitle())) {
                            // 尽早打断循环
                            if (fetcher.getTitle().equals(title)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 将索引限制在有效范围内
     */
    public int getCurrentIndex() {
        // With 3 groups a stored index of 5 becomes 2; with no groups it becomes -1 and then 0,
        // which getGroup turns into null.
        if (currentIndex >= resultGroups.size()) {
            currentIndex = resultGroups.size() - 1;
        }
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        return currentIndex;
    }

    private String appendBookId(String reportUrl) {
        // Leaves a null extras or an empty URL as it is; otherwise "u?a=1" becomes "u?a=1&bookId="
        // followed by the bundle's bookId value.
        return null == extras || TextUtils.isEmpty(reportUrl)
                ? reportUrl
                : (reportUrl + "&bookId=" + extras.getString("bookId"));
    }

    @Override
    public void setConfigs(List<AdConfig> configs) {
        super.setConfigs(configs);
        // 所有组内的csj广告源共用第一个csj的customTag
        if (resultGroups != null && resultGroups.size() > 0) {
            String customTag = null;
            for (ArrayList<SelfRenderAdFetcher> group : resultGroups) {
                if (group != null && group.size() > 0) {
                    for (SelfRenderAdFetcher fetcher : group) {
                        if ("csj".equalsIgnoreCase(fetcher.getTitle())) {
                            if (customTag == null) {
                                customTag = fetcher.getSourceId();
                            }
                            fetcher.setCustomTag(customTag);
                        }
                    }
                }
            }
        }
    }

    /**
     * This agent ignores the direct display calls below; ads are requested through load.
     */
    @Override
    public void setAdView(SelfRenderAdFetcher adView) {

    }

    @Override
    public void setDuration(long duration) {

    }

    @Override
    public void fetch(Activity activity, AdDisplayListener adListener, ViewGroup container, boolean skipAnim) {

    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void putView(String title, View view) {

    }

    @Override
    public void load(Activity activity, AdFetchCallback callback, ViewGroup container, int tid) {
        // Each call resets currentIndex to 0 and replaces the listener, so a reused agent restarts
        // from group 0.
        this.loadListener = callback;
        currentIndex = 0;
        // Old cached data for this position is trimmed first, then the current extras are stored
        // under posId and this agent's sessionId.
        DataCache.getInstance().trimCache(this.posId);
        DataCache.getInstance().putBundle(this.posId, sessionId, extras);
        ArrayList<SelfRenderAdFetcher> firstGroup = getGroup(getCurrentIndex());
        if (AppEnv.isDebuggable()) {
            LOG.E(logTag, "loadAd-->>" + ((firstGroup == null || firstGroup.isEmpty()) ? "FetcherList为空!!!" : " 开始并发加载"));
        }
        if (firstGroup != null && !firstGroup.isEmpty()) {
            // Start event for the position; onSuccess in loadGroup sends the matching event with
            // false.
            EventReporter.report(true, posId);
            loadGroup(activity, callback, container, firstGroup, tid, isBiddingEnabled(firstGroup.get(0)));
        } else {
            // No usable first group means nothing can load, so the caller gets code 203 and the
            // agent is destroyed.
            notifyFail(203, "资源缺失");
        }
    }

    private boolean isBiddingEnabled(SelfRenderAdFetcher fetcher) {
        // Both the delegate and the cache manager must agree for the group to run through execute;
        // otherwise loadGroup uses executeWithRequest and passes this agent along.
        return SdkDelegate.getInstance().isSupportedPos(posId)&& AdCacheManager.getInstance().needsFetch(posId, fetcher.isBiddingEnabledFlag());
    }

    /**
     * 加载一组广告源
     */
    private void loadGroup(final Activity activity,
                                               final AdFetchCallback callback,
                                               final ViewGroup container,
                                               final ArrayList<SelfRenderAdFetcher> firstGroup,
                                               final int tid,
                                               final boolean useBidding) {

        if (AppEnv.isDebuggable()) {
            LOG.E(logTag, "loadAdFetcherList-->> " + (firstGroup.size() == 1 ? "串" : "并"));
        }
        // Builds one task per fetcher that passes the book-price filter, keeping the fetchers'
        // order within the group.
        final List<AdFetcherTask> fetcherTasks = new ArrayList<>();
        for (SelfRenderAdFetcher fetcher : firstGroup) {
            if (AppEnv.isDebuggable()) {
                LOG.E(logTag, "参与并发的广告源 -->>   " + fetcher.getTitle());
            }
            // 设置对应的书籍所配置的价格标签
            Bundle extra = extras;
            // Without extras there is neither a price nor a bundle to restore, so the fetcher
            // joins unfiltered and onRestore is skipped.
            if(extra == null){
                fetcherTasks.add(new AdFetcherTask(fetcher));
                continue;
            }
            fetcher.onRestore(extra);
            String srcString = extra.getString("bookPrice", "");
            if (AppEnv.isDebuggable()) {
                LOG.E("ssp_unionSdk", "pos:" + this.posId + " 传入的书籍价格标签 :" + srcString);
            }
            String bookPrice = ReportCodeMapper.mapCode(srcString);

            // A fetcher is filtered only when both sides have tags: if the mapped price is X and
            // the fetcher's tags are [X, Y] it joins, and with tags [Y] it is left out.
            if (TextUtils.isEmpty(bookPrice) || fetcher.unionPriceTags == null || fetcher.unionPriceTags.size() <= 0) {
                if (AppEnv.isDebuggable()) {
                    if (TextUtils.isEmpty(bookPrice)) {
                        LOG.E("ssp_unionSdk", " 当前请求书籍价格没有标签 ,不参与过滤");
                    }
                    if (fetcher.unionPriceTags == null || fetcher.unionPriceTags.size() <= 0) {
                        LOG.E("ssp_unionSdk", " 当前策略没有价格标签 ,不参与过滤 ");
                    }
                }
                fetcherTasks.add(new AdFetcherTask(fetcher));
            } else {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_unionSdk", " 当前请求书籍价格标签 " + bookPrice);
                }
                if (fetcher.unionPriceTags.contains(bookPrice)) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_unionSdk", " 当前请求书籍命中该策略 策略参与竞价 广告源 :" + fetcher.getTitle());
                    }
                    fetcherTasks.add(new AdFetcherTask(fetcher));
                }
            }
        }
        List<AdFetcherTask> tasks = fetcherTasks;
        // With startPage 2, ListPicker chooses one task and it runs alone; if the picker returns
        // null, the whole filtered list runs.
        if(this.config != null && this.config.getPosCfg()!= null && this.config.getPosCfg().startPage == 2){
            AdFetcherTask picked = (AdFetcherTask) ListPicker.pick(fetcherTasks);
            tasks = picked != null ? Collections.singletonList(picked) : fetcherTasks;
        }
        final ConcurrentTaskHandler taskHandler = new ConcurrentTaskHandler(posId, tasks);
        TaskCallback listener = new TaskCallback() {
            @Override
            public boolean isCacheEnabled() {
                // Reports whether currentIndex points at the final group, for example index 2 of 3
                // groups.
                return checkLastIndex(ConcurrentFetcherAgent.this);
            }

            @Override
            public void onStart() {
                // Storing the handler lets onTimeout and onDestroy reach the group that is
                // running.
                setCurrentGroup(ConcurrentFetcherAgent.this, taskHandler);
            }

            @Override
            public void onError(int code, String msg, Object[] args) {
                // A failed group hands control to handleLoadResult, which either loads the next
                // group or fails the whole request.
                dispatchLoadResult(ConcurrentFetcherAgent.this, activity, callback, container, tid);
            }

            @Override
            public void onSuccess() {
                if (AppEnv.isDebuggable()) {
                    AdLog.logError("gUrl_ssp_sdk_report\nConcurrentFetcherAgent --> loadAdFetcherList ：" + "--> onSuccess 调用 reportGUrls\t");
                }
                EventReporter.report(false, posId);
                // The URL report uses the handler's source key with the book id appended, plus its
                // bid monitors; the agent is then destroyed, which calls cancelAll on the stored
                // handler.
                reportUrls(ConcurrentFetcherAgent.this, buildUrl(ConcurrentFetcherAgent.this, taskHandler.getSourceKey()), taskHandler.getBidMonitorMap());
                onDestroy();
            }
        };
        if (useBidding) {
            taskHandler.execute(listener, activity, callback, container, tid);
        } else {
            taskHandler.executeWithRequest(this, listener, activity, callback, container, tid);
        }
    }


    /**
     * 处理加载结果
     */
    private void handleLoadResult(final Activity activity,
                                  final AdFetchCallback callback,
                                  final ViewGroup container,
                                  final int tid) {
        // The FAIL branch fails the request with 209 and, if the last group has a first fetcher,
        // reports that fetcher's code id with the book id appended.
        LoadStatus status = tryLoadNext(activity, callback, container, tid);
        if (status == LoadStatus.FAIL) {
            notifyFail(209, "无广告");
            ArrayList<SelfRenderAdFetcher> lastGroup = getLastGroup();
            if (lastGroup == null || lastGroup.isEmpty() || lastGroup.get(0) == null) {
                return;
            }
            if (AppEnv.isDebuggable()) {
                AdLog.logError("gUrl_ssp_sdk_report\nConcurrentFetcherAgent --> notifyAgentFail" + " : 调用 reportGUrls\t");
            }
            reportWithUrl(appendBookId(lastGroup.get(0).getCodeId()), null);
        } else if (status == LoadStatus.IDLE) {
            onDestroy();
        }
    }


    /**
     * 保存新的bundle
     */

    @Override
    public void setExtras(Bundle extra) {
        this.extras = extra;
    }

    @Override
    public boolean isCached() {
        return false;
    }

    @Override
    public String getPosId() {
        return posId;
    }

    @Override
    public boolean isSerial() {
        return false;
    }

    @Override
    public boolean isTimeout() {
        return timedOut;
    }

    @Override
    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
        // Setting true also runs onTimeout; setting false only clears the flag.
        if (timedOut) {
            onTimeout();
        }
    }

    @Override
    public void onDestroy() {
        // Marks the agent as destroyed, drops the listener so later notifyFail calls skip onFail,
        // cancels the running group and destroys every fetcher in every group.
        destroyed = true;
        loadListener = null;
        if (currentGroup != null) {
            currentGroup.cancelAll();
            currentGroup = null;
        }
        if (resultGroups != null && resultGroups.size() > 0) {
            for (ArrayList<SelfRenderAdFetcher> group : resultGroups) {
                if (group != null && group.size() > 0) {
                    for (SelfRenderAdFetcher fetcher : group) {
                        if (fetcher != null) {
                            fetcher.onDestroy();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTimeout() {
        timedOut = true;
        // Forwards the timeout to the running group and forgets it; the flag then makes
        // tryLoadNext return FAIL.
        if (currentGroup != null) {
            currentGroup.onTimeout();
            currentGroup = null;
        }
    }

    private void notifyFail(int code, String msg) {
        // 非主线程时切换到主线程回调
        if (Looper.getMainLooper() != Looper.myLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (getLoadListener(ConcurrentFetcherAgent.this) != null) {
                        getLoadListener(ConcurrentFetcherAgent.this).onFail(code, msg);
                        onDestroy();
                    }
                    onDestroy();
                }
            });
        } else {
            if (loadListener != null) {
                loadListener.onFail(code, msg);
                onDestroy();
            }
            onDestroy();
        }
    }


    /**
     * 从当前组的下一组开始尝试加载
     *
     */
    private LoadStatus tryLoadNext(final Activity activity, final AdFetchCallback callback, final ViewGroup container, final int tid) {
        // Stops here when timed out or destroyed, so handleLoadResult reports failure instead of
        // loading more.
        if (timedOut || destroyed) {
            // 已超时或已销毁，不继续加载
            return LoadStatus.FAIL;
        }
        // nextGroup advances currentIndex as a side effect. Empty groups are skipped on to later
        // groups.
        ArrayList<SelfRenderAdFetcher> nextGroup = nextGroup(getCurrentIndex());
        // Example with group sizes [2, 0, 1] after group 0 fails: nextGroup(0) gives the empty
        // group 1, the loop moves on to group 2 and loads it. If group 2 then fails, no index is
        // left and FAIL is returned.
        while ((nextGroup == null || nextGroup.isEmpty()) && currentIndex + 1 < groupCount()) {
            nextGroup = nextGroup(currentIndex);
        }
        if (nextGroup != null && !nextGroup.isEmpty()) {
            // 有下组，继续加载
            loadGroup(activity, callback, container, nextGroup, tid, isBiddingEnabled(nextGroup.get(0)));
            return LoadStatus.SUCCESS;
        }

        return LoadStatus.FAIL;
    }


    private int groupCount() {
        return resultGroups == null ? 0 : resultGroups.size();
    }


    /**
     * 是否为最后一组
     */
    private boolean isAtLastIndex() {
        return getCurrentIndex() == resultGroups.size() - 1;
    }

    private void reportWithUrl(String url, HashMap<Integer, List<ReportItem>> bidMonitors) {
        // Skips reporting when currentIndex is out of range; otherwise every group, not just the
        // current one, goes to ReportHelper.
        if (resultGroups == null || resultGroups.isEmpty() || currentIndex < 0 || currentIndex >= resultGroups.size()) {
            return;
        }
        ReportHelper.reportGUrls(getPosId(), url, sessionId, resultGroups, bidMonitors, null);
    }


    /**
     * These static helpers forward to private members and are what the TaskCallback in loadGroup
     * calls.
     */
    public static  boolean checkLastIndex(ConcurrentFetcherAgent concurrentFetcherAgent) {
        return concurrentFetcherAgent.isAtLastIndex();
    }

    public static ConcurrentTaskHandler setCurrentGroup(ConcurrentFetcherAgent concurrentFetcherAgent, ConcurrentTaskHandler taskHandler) {
        concurrentFetcherAgent.currentGroup = taskHandler;
        return taskHandler;
    }

    public static String buildUrl(ConcurrentFetcherAgent concurrentFetcherAgent, String surl) {
        return concurrentFetcherAgent.appendBookId(surl);
    }

    public static void reportUrls(ConcurrentFetcherAgent concurrentFetcherAgent, String s, HashMap monitors) {
        concurrentFetcherAgent.reportWithUrl(s, monitors);
    }

    public static void dispatchLoadResult(ConcurrentFetcherAgent concurrentFetcherAgent, Activity a, AdFetchCallback cb, ViewGroup c, int tid) {
        concurrentFetcherAgent.handleLoadResult(a, cb, c, tid);
    }

    public static AdFetchCallback getLoadListener(ConcurrentFetcherAgent concurrentFetcherAgent) {
        return concurrentFetcherAgent.loadListener;
    }

    public enum LoadStatus {
        SUCCESS, FAIL, IDLE
    }

}
