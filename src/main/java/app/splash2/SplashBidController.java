/*
 * Runs a splash ad auction one priority level at a time. The fetcher loads the ads of one level,
 * the listener from createListener gathers their results into shared task lists, and a main-looper
 * timer bounds how long each level may wait. A level ends when every task has reported, when the
 * timer fires, when the agent reports it is not ready, or when a final error arrives. doFinish
 * then marks tasks that have not returned as timed out, may add cached ads, and calls finish.
 * finish either requests the next priority or picks the winners by price and hands them to the
 * root view. The listener object doubles as the lock for this work.
 */
package app.splash2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.torbedor.utils.LOG;
import com.torbedor.we.valueadded.ssp.core.engine.concurrent.splash.view.SplashBidRootContainer;
import com.zy.base_module.model.ReportScreenEventStatus;

import ad.AdEventListener;
import ad.agent.SplashFetcherAgent;
import ad.cache.AdCacheManager2;
import ad.config2.ConfigFlags;
import ad.config2.SlotCfg;
import ad.core2.SspAdManager;
import ad.listener.AdDisplayListener;
import ad.fetch.AbsSplashAd;
import ad.fetch.AdFetcher;
import ad.render.BaseAd;
import ad.util.AdLog;
import ad.util.AdUtil;
import ad.util.AppEnv;
import ad.util.ThreadRandom;
import app.runtime.SdkDelegate;
import sdk.report.EventReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 开屏广告按优先级并发加载与竞价的控制器：
 * 负责超时处理、缓存任务补充、比价选出胜者并交给根视图展示
 */
public class SplashBidController {
    /**
     * Receives the outward events: ad received, tick, click, skip, dismiss, failure, and timeout
     * without an ad.
     */
    public AdDisplayListener callback;
    /**
     * Its synchronized callbacks lock the listener itself, and doFinish synchronizes on the same
     * object, so result handling and finishing never interleave.
     */
    public final AdEventListener listener;

    /**
     * onAdsLoaded appends each batch of this level's ads. A level counts as complete when
     * finishedTasks reaches the same size.
     */
    public volatile ArrayList<AbsSplashAd> tasks; // 当前所有待展示的开屏广告集合
    /**
     * Gets an entry for every reported result, success or not, and each ad is added at most once.
     */
    public volatile ArrayList<AbsSplashAd> finishedTasks; // 当前完成的开屏广告集合
    /**
     * Ads that succeeded in time, plus any cached ads added by doFinish. The winners are picked
     * from this list.
     */
    public volatile ArrayList<AbsSplashAd> successTasks; // 成功的开屏广告集合
    /**
     * Holds the cached ads taken by the last doFinish. After finish uses them, the fetcher is told
     * about them.
     */
    public volatile ArrayList<AbsSplashAd> cachedTasks; // 从缓存取出的开屏广告集合
    /**
     * Set by finish before it branches so that a second finish or doFinish returns early.
     * onAdsLoaded clears it when a new level starts.
     */
    public volatile boolean isBidding; // 是否正在竞价
    /**
     * Set only by forceTimeout. After that, new successes are ignored, and finish reports a
     * timeout without an ad if nothing has succeeded.
     */
    public volatile boolean forceFinish; // 是否已经超时
    public long startTime;

    public BidFetcher fetcher;
    public Activity activity;
    public ViewGroup container;
    /**
     * Measured once in the constructor and passed to every next-priority load.
     */
    public int viewWidth;
    public int viewHeight;

    /**
     * 单层并发加载的最长等待时间（毫秒）
     */
    public static final long TIMEOUT_MS = 1000L * 5;

    /**
     * 超时标记值
     * 当时间超过预先设置的时间后，以当前所属优先级为key，在map中存入该值
     */
    public static final String FLAG_YES = "YES";

    /**
     * 存储是否超时的标志位的MAP集合
     */
    public HashMap<String, String> priorityTimeouts;

    /**
     * 当前所在的优先级
     */
    public String currentPriority;

    /**
     * When this message fires, the current priority is marked as timed out and the level is closed
     * with whatever has succeeded so far.
     */
    public static final int MSG_TIMEOUT = 0x479;
    /**
     * Bound to the main looper, so the timeout always runs on the UI thread, whatever thread
     * scheduled it.
     */
    public Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    AppEnv.isDebuggable();

                    //出现超时，进行标志位的存储
                    if (!TextUtils.isEmpty(currentPriority)) {
                        // The mark makes isTaskReady treat later results of this priority as late,
                        // so they go to the cache instead of the auction.
                        priorityTimeouts.put(currentPriority, FLAG_YES);
                    }

                    // Cached ads are only forced in when at least one ad has already succeeded.
                    doFinish(successTasks != null && !successTasks.isEmpty());

                default:
                    break;
            }
        }
    };

    /**
     * Read once when the controller is created and passed to the root view along with each result.
     */
    public boolean cacheEnabled = SdkDelegate.getInstance().isCacheEnabled();
    public SplashBidRootContainer splashRoot;

    /**
     * The listener must exist before addRootContainer runs, because the root view is wired to it.
     * The fetcher is built after the root view.
     */
    public SplashBidController(Activity activity, ViewGroup container, AdDisplayListener trigger, SplashFetcherAgent splashFetcherAgent) {

        this.activity = activity;
        this.container = container;
        this.callback = trigger;
        this.listener = createListener();
        priorityTimeouts = new HashMap<>();

        addRootContainer(activity, container, splashFetcherAgent);

        fetcher = new BidFetcher(splashFetcherAgent, listener);
        splashFetcherAgent.setListener(new SplashFetcherAgent.Listener() {
            @Override
            public void onNotReady() {
                // The pending timer is removed first so the forced timeout does not fire a second
                // time.
                removeMessage(MSG_TIMEOUT);
                forceTimeout();
            }
        });

        // With no container, the width and height stay 0.
        if (this.container != null) {
            viewWidth = this.container.getMeasuredWidth();
            viewHeight = this.container.getMeasuredHeight();
        }
    }

    /**
     * 创建竞价根视图并加入父容器
     */
    private void addRootContainer(Activity activity, ViewGroup parent, SplashFetcherAgent splashFetcherAgent) {
        // With no activity or parent, splashRoot stays null, and every later call that goes to the
        // root view is skipped.
        if (activity == null) {
            return;
        }

        if (parent == null) {
            return;
        }

        splashRoot = new SplashBidRootContainer(activity);
        splashRoot.setAdListener(listener);

        // The agent's view under the key custom_view_skip becomes the skip view of the root.
        splashRoot.setSkipView(splashFetcherAgent.getView("custom_view_skip"));
        splashRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(splashRoot);
    }

    /**
     * Returns true as soon as any task has one of two fixed source names. In that case doFinish
     * does not add cached ads.
     */
    private boolean hasBrandOrSspTask() {
        boolean has = false;
        if (tasks != null && tasks.size() > 0) {
            for (int i = 0; i < tasks.size(); i++) {
                if (!TextUtils.isEmpty(tasks.get(i).getSource()) && (tasks.get(i).getSource().equals("CHUANYUEBRAND") || tasks.get(i).getSource().equals("ssp"))) {
                    has = true;
                    break;
                }

            }
        }
        return has;
    }

    /**
     * fetcher 是否仍在竞价
     */
    private boolean isFetcherBidding() {
        return fetcher != null && fetcher.isBidding();
    }

    private boolean hasMessage(int messageTag) {
        return timeoutHandler != null && timeoutHandler.hasMessages(messageTag);
    }

    /**
     * 判断广告是否不属于当前任务，或其优先级已超时，或已被强制超时
     **/
    private boolean isTaskReady(AbsSplashAd AbsSplashAd) {
        // Returns true when the ad is not one of this controller's tasks, when its priority has
        // been marked as timed out, or when a timeout was forced. onAdLoaded uses true to send
        // late results to the cache, and onAdShow uses it to reject them.
        if (tasks.contains(AbsSplashAd) && !FLAG_YES.equals(priorityTimeouts.get(AbsSplashAd.getPriority())) && !forceFinish) {
            return false;
        }
        return true;
    }

    /**
     * 通知根视图广告被点击
     */
    private void showAd(AbsSplashAd AbsSplashAd) {
        // Forwards to the root view's notifyClickAd, and does nothing when there is no root view.
        if (splashRoot != null) {
            splashRoot.notifyClickAd(AbsSplashAd);
        }
    }

    private void dismissAd(AbsSplashAd AbsSplashAd) {
        // Forwards to the root view's notifyClickSkip, and does nothing when there is no root
        // view.
        if (splashRoot != null) {
            splashRoot.notifyClickSkip(AbsSplashAd);
        }
    }

    /**
     * 处理竞价结果(竞价成功或失败)
     */
    private void dispatchResult(ArrayList<AbsSplashAd> list, AbsSplashAd winTask) {
        // The root view receives all successful ads, the chosen one, and the cache setting.
        if (splashRoot != null) {
            splashRoot.setWinSplash(list, winTask, cacheEnabled);
        }
    }

    /**
     * 移除超时消息
     */
    private void removeMessage(int messageWhat) {
        // The check before removing keeps this a no-op when no message is queued.
        if (timeoutHandler.hasMessages(messageWhat)) {
            timeoutHandler.removeMessages(messageWhat);
        }
    }

    /**
     * 结束当前层级的等待：标记未返回的任务为超时，按需补充缓存任务，然后进入竞价
     */
    private void doFinish(final boolean forceShowCache) {

        // The lock is the listener object, so a timer callback on the main thread waits while a
        // listener callback is running. Once bidding has started, a repeat call returns at once.
        synchronized (listener) {
            if (isBidding) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", " 正在竞价，忽略本次 doFinish ");
                }
                return;
            }
            //超时了，没回来的 task isTimeout标志修改
            if (tasks != null && tasks.size() > 0 && priorityTimeouts != null && priorityTimeouts.get(currentPriority) != null && FLAG_YES.equals(priorityTimeouts.get(currentPriority))) {
                // This only runs when the current priority has been marked with FLAG_YES, so a
                // level that ends early does not flag tasks that are still pending.
                for (AbsSplashAd task : tasks) {

                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_splash_bid", "当前所有任务 task  广告源：  " + task.getSource() + (task.getBidMonitor() == null ? "" : " req ： " + task.getBidMonitor().getRequestState() + " bid  ： " + task.getBidMonitor().getBidState()));
                    }
                    // A task counts as not returned when its bid monitor's request state is 0.
                    // Such a task is marked timed out, an event is reported, and its screen-event
                    // sequence is extended.
                    if (task.getBidMonitor() != null && task.getBidMonitor().getRequestState() == 0) {
                        task.setTimedOut(true);
                        task.reportEvent("5", "2");
                        ReportScreenEventStatus reportScreenEventStatus = task.getScreenEventStatus();
                        reportScreenEventStatus.sequence += "reportBidMonitor_timeout, ";

                    }
                }
            }
            //已有成功的广告、fetcher 仍在竞价或开启了开屏缓存时，在没有品牌或 ssp 广告源的情况下补充缓存任务
            if ((forceShowCache || isFetcherBidding() || AdCacheManager2.getInstance().isSplashCacheEnabled())
                    && tasks != null && !tasks.isEmpty() && !hasBrandOrSspTask()) {
                // Cached ads join the auction only when there are tasks, neither fixed source name
                // is among them, and at least one of three things holds: the caller forced it, the
                // fetcher is still bidding, or splash caching is on.
                cachedTasks = AdCacheManager2.getInstance().getSplashCacheTasks();
                if (cachedTasks != null && !cachedTasks.isEmpty()) {
                    AbsSplashAd firstTask = tasks.get(0);
                    if (AppEnv.isDebuggable()) {
                        Log.e("ssp_splash", "从缓存获取竞价任务队列信息如下：");
                    }
                    for (AbsSplashAd task : cachedTasks) {
                        if (AppEnv.isDebuggable()) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("\n");
                            sb.append("adFrom : " + task.getTitle() + "\n");
                            sb.append("adTag : " + task.getRequestTokenValue() + "\n");
                            sb.append("price : " + task.getResponsePrice());
                            String msg = sb.toString();
                        }

                        // Cached ads borrow the first task's activity and count as already loaded.
                        // They get a fresh container from the fetcher inside the root view.
                        task.setActivity(firstTask.getActivity()); // 开始竞价的时候才设置进去
                        task.setFinished(true); // 缓存的默认设置为加载完成
                        if (fetcher != null) {
                            task.setContainer(fetcher.createContainer(activity, splashRoot, task.getTitle()));
                        }
                    }
                    // The first task keeps the list of cached ads, and the same ads join
                    // successTasks so they take part in the price sort.
                    firstTask.setLoadResults(cachedTasks);
                    successTasks.addAll(cachedTasks);
                }
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", "参与竞价的任务数： " + (successTasks == null ? 0 : successTasks.size()) + " 其中缓存任务数： " + (cachedTasks == null || cachedTasks.isEmpty() ? 0 : cachedTasks.size()));
                }
            }

            // finish always runs, even with no cached ads, so each doFinish moves the auction
            // forward.
            finish();

        }
    }

    /**
     * 超时或者任务全部完成之后执行后续的逻辑
     */
    private void finish() {

        // The duration is measured from startTime, which onAdsLoaded sets at the start of each
        // level.
        if (AppEnv.isDebuggable()) {
            LOG.E("ssp_splash_bid", " finish  isBiding 正在竞价： " + isBidding
                    + " 并发耗时：" + (System.currentTimeMillis() - startTime) + " ms ");

            if (successTasks != null && tasks != null) {
                LOG.E("ssp_splash_bid", " finish  当前成功successTask ：  " + successTasks.size() + " 当前所有Task： " + tasks.size() + "  完成的Task  ： " + finishedTasks.size());
            } else {
                LOG.E("ssp_splash_bid", " finish  当前失败 ：  mSuccessTask == null");
            }
        }
        // After a forced timeout with nothing won, the timeout is reported. Execution still goes
        // on: needNextLevel returns true for an empty list, so the next priority is requested.
        if (forceFinish && (successTasks != null && successTasks.size() == 0)) {
            if (callback != null) {
                callback.onTimeoutWithoutAd();
            }
        }

        if (isBidding) {//正在竞价
            return;
        }
        // Set before branching, so even the request for the next level blocks a repeat finish
        // until onAdsLoaded clears it.
        isBidding = true;
        // 是否需要向下一个优先级请求
        if (needNextLevel()) {
            if (AppEnv.isDebuggable()) {
                LOG.I("ssp_splash_bid", "请求下一层级");
            }
            fetcher.requestNextPriority();
        } else {
            if (AppEnv.isDebuggable()) {
                LOG.I("ssp_splash_bid", "无须请求下一层了");
            }

            // One id is stamped on every successful ad, so all results of this auction share it.
            String sourceCode = AdUtil.generateUuid();
            //执行竞价流程,在无须请求下一层级的返回中的流程中做此操作
            AbsSplashAd successTask;

            // This branch runs only with a non-empty successTasks, because needNextLevel returns
            // true when the list is null or empty.
            if (successTasks.size() > 1) {
                //对成功的广告按照价格进行排序，在最高价相同的广告中随机选出一个
                BidPriceComparator comparator = new BidPriceComparator();
                Collections.sort(successTasks, comparator);
                final ArrayList<AbsSplashAd> bigPriceList = new ArrayList<AbsSplashAd>();
                bigPriceList.add(successTasks.get(0));
                for (int i = 1; i < successTasks.size(); i++) {
                    // Because the list is sorted highest first, the loop stops at the first lower
                    // price. For prices 5, 5 and 3 the tie list is the two ads at 5, and one of
                    // them is picked at random.
                    if (comparator.compare(bigPriceList.get(bigPriceList.size() - 1), successTasks.get(i)) == 0) {
                        bigPriceList.add(successTasks.get(i));
                    } else {
                        break;
                    }
                }
                // A random index is drawn only when there is a real tie. A single top ad is always
                // index 0.
                final int bigPriceIndex = bigPriceList.size() > 1 ? ThreadRandom.getThreadRandom().nextInt(bigPriceList.size()) : 0;
                successTask = bigPriceList.get(bigPriceIndex);

            } else {
                successTask = successTasks.get(0);
            }

            //开关获取
            SlotCfg slotCfg = null;
            // The client switch is the taskKey of the position config under the SCREEN strategy.
            // It falls back to NO when the strategy, the config or the key is missing.
            if(SspAdManager.getStrategy("SCREEN")!=null){
                slotCfg= SspAdManager.getStrategy("SCREEN").getPosCfg();
            }
            String choseByClientCfg = "NO";
            if(slotCfg!=null && !TextUtils.isEmpty(slotCfg.taskKey)){
                choseByClientCfg = slotCfg.taskKey;
            }

            // For the single-winner path, either the chosen ad lacks the skip flag or the switch
            // is not YES (any case). Otherwise assignStyles can pick several winners.
            if (!successTask.supportsSkipFlag() || !"YES".equalsIgnoreCase(choseByClientCfg)) {//赢家不支持跳过标记或开关未打开时，只有唯一赢家
                // Every successful ad gets exactly one result: win for the chosen ad and loss for
                // the others, each with a matching report.
                for (AbsSplashAd task :successTasks) {
                    task.setSourceCode(sourceCode);
                    if (task != successTask) {
                        task.reportEvent("2", "2");
                        task.onBiddingResult(false, successTasks);
                    } else {
                        task.reportEvent("2", "1");
                        task.onBiddingResult(true, successTasks);
                    }
                }
            } else {//按样式选出最多3个支持跳过标记的赢家
                assignStyles(sourceCode);
            }

            // The fetcher is told about the cached ads only when the auction actually included
            // some.
            if (cachedTasks != null && !cachedTasks.isEmpty()) {
                fetcher.onCachedTasksUsed(cachedTasks);
            }

            if (fetcher != null) {
                EventReporter.report(false, fetcher.getReportInfo());
            }

            // The root view and the cache both receive the full list along with the same chosen
            // ad, which may differ from the winners that assignStyles picked.
            dispatchResult(successTasks, successTask);
            AdCacheManager2.getInstance().cacheSplashWithWinner(successTasks, successTask);
        }
    }

    private AdEventListener createListener() {
        // The controller's fetcher and root view both report to this single listener. Most
        // callbacks only log and forward to callback; the ones that load, finish or fail ads drive
        // the auction.
        return new AdEventListener() {
            @Override
            public synchronized void onAdsLoaded(List<? extends AbsSplashAd> results) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", " SplashBidExchange ## startLoad 开始并发加载开屏广告 $$ 该层优先级超时时长为：" + AdCacheManager2.getInstance().getSplashTimeout());
                }

                // Every new batch restarts the clock, resets bidding, and rearms the timer, so
                // each priority level gets its own window.
                startTime = System.currentTimeMillis();
                if (tasks == null) {
                    tasks = new ArrayList<>();
                }
                if (results != null && !results.isEmpty()) {
                    tasks.addAll(results);
                    // The level's priority is taken from the first ad of the batch. An empty batch
                    // leaves currentPriority unchanged.
                    currentPriority = results.get(0).getPriority();
                }
                if (successTasks == null) {
                    successTasks = new ArrayList<AbsSplashAd>();
                }
                if (finishedTasks == null) {
                    finishedTasks = new ArrayList<>();
                }
                isBidding = false; // 恢复初始状态

                //某一层开始计时，初始化标志位清零
                if (splashRoot != null) {
                    splashRoot.resetSkipTag();
                }

                //开始计时，超时后结束本层的等待
                removeMessage(MSG_TIMEOUT);
                // The wait is the smaller of 5000 ms and the cache manager's splash timeout when
                // priority timeouts are on, and plain 5000 ms when they are off. A configured 3000
                // gives 3000, while 8000 still gives 5000.
                timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, Math.min(TIMEOUT_MS, !SdkDelegate.getInstance().isPriorityTimeoutEnabled() ? TIMEOUT_MS : AdCacheManager2.getInstance().getSplashTimeout()));
            }

            @Override
            public void onAdLoaded(AbsSplashAd AbsSplashAd) {
                // Each load refreshes the ad's bid expiry before the cache check.
                AbsSplashAd.refreshBidExpiry();
                // Only results that isTaskReady treats as outside the live auction, and that are
                // not already counted, go to the splash cache.
                if (isTaskReady(AbsSplashAd) && !finishedTasks.contains(AbsSplashAd)) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_splash_bid", " onSuccess 缓存逻辑  当前正在执行的优先级 " + currentPriority + " 外部超时? " + forceFinish + " 结果所属优先级是否超时？" + priorityTimeouts.get(AbsSplashAd.getPriority())
                                + " 结果来源 " + AbsSplashAd.getTitle() + " 结果优先级 " + AbsSplashAd.getPriority()
                                + " 结果广告价格 " + AbsSplashAd.getResponsePrice() + " 结果广告位Id " + AbsSplashAd.getSourceId());
                    }
                    AdCacheManager2.getInstance().addSplashTask(AbsSplashAd);
                }
            }

            @Override
            public synchronized void onAdFail(AbsSplashAd task) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", " SplashBidExchange ## notifyAdDismissed  adSource " + (task != null ? task.getTitle() : "未知来源"));
                }
                // The failed ad is passed to the root view through dismissAd.
                dismissAd(task);
            }

            @Override
            public synchronized void onAdShow(AbsSplashAd AbsSplashAd) {

                // These lists are only created in onAdsLoaded, so a result that arrives before any
                // batch is ignored.
                if (finishedTasks == null || successTasks == null || tasks == null) {
                    return;
                }

                // A repeat, or a late result, is not counted, which keeps finishedTasks no larger
                // than tasks.
                if (finishedTasks.contains(AbsSplashAd) || isTaskReady(AbsSplashAd)) {
                    return;
                }

                successTasks.add(AbsSplashAd);
                finishedTasks.add(AbsSplashAd);
                // Once every task has reported, the timer is removed and doFinish runs with cached
                // ads forced in.
                if (finishedTasks.size() == tasks.size()) {

                    removeMessage(MSG_TIMEOUT);

                    AppEnv.isDebuggable();

                    doFinish(true);
                }
            }

            @Override
            public synchronized void reportCode(String adSource) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", " SplashBidExchange ## onAdDismissed  adSource " + adSource);
                }

                if (callback != null) {
                    callback.onAdDismissed(adSource, "", "");
                }
            }

            @Override
            public synchronized void onError(int error, String adSource) {

                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", " SplashBidExchange ## onAdLastFail ");
                }

                // The timer is removed either way, so no timeout follows a final error.
                removeMessage(MSG_TIMEOUT);

                //结束后发现已经有成功的广告了
                if (successTasks != null && !successTasks.isEmpty()) {
                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_splash_bid", " SplashBidExchange ## onAdLastFail 222222");
                    }
                    // With at least one success, the auction still runs, but cached ads are not
                    // forced in.
                    doFinish(false);

                } else {
                    if (AppEnv.isDebuggable()) {
                        LOG.E("ssp_splash_bid", " SplashBidExchange ## onAdLastFail 111111");
                    }
                    if (callback != null) {
                        // Nothing succeeded, so the failure goes out under the fixed source SSP,
                        // and no auction runs.
                        callback.onAdFailed("SSP", error, adSource, "");
                    }
                }
            }


            @Override
            public synchronized void reportDone() {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", " SplashBidExchange ## doNextPriorityBid 并发请求下一个优先级 ");
                }
                // Starts loading the next priority. Its batch comes back through onAdsLoaded.
                requestNextLevel();
            }

            @Override
            public synchronized void onAdClose(AbsSplashAd AbsSplashAd) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", " SplashBidExchange ## notifyAdClick  adSource " + (AbsSplashAd != null ? AbsSplashAd.getTitle() : "未知来源"));
                }
                // The ad is passed to the root view's notifyClickAd.
                showAd(AbsSplashAd);
            }

            @Override
            public synchronized void reportMessage(String adSource) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", " SplashBidExchange ## onAdSkip  adSource " + adSource);
                }
                if (callback != null) {
                    callback.onAdSkip(adSource, "", "");
                }
            }

            @Override
            public synchronized void onAdClick(AbsSplashAd AbsSplashAd) {
                // This counts a result as finished without adding it to successTasks. Unknown ads,
                // repeats, and any call after a forced timeout are ignored.
                if (finishedTasks == null || tasks == null) {
                    return;
                }

                if (finishedTasks.contains(AbsSplashAd) || !tasks.contains(AbsSplashAd)) {
                    return;
                }

                if (forceFinish) {
                    return;
                }
                finishedTasks.add(AbsSplashAd);
                // When this result completes the level, doFinish runs without forcing cached ads.
                if (finishedTasks.size() == tasks.size()) {

                    removeMessage(MSG_TIMEOUT);

                    AppEnv.isDebuggable();
                    doFinish(false);
                }

            }

            @Override
            public synchronized void reportScreenEvent(ConfigFlags ad, ReportScreenEventStatus reportScreenEventStatus) {
                // The marker is appended to the ad's screen-event trace before the callback and
                // the URL report.
                if (reportScreenEventStatus != null) {
                    reportScreenEventStatus.sequence += "sspReqSuc0, ";
                }

                if (callback != null) {
                    callback.onAdReceived(ad);
                }

                if (fetcher != null) {
                    if (AppEnv.isDebuggable()) {
                        AdLog.logInfo("gUrl_ssp_sdk_report\n" + "SplashBidExchange -->" +
                                " SplashBidFetcherAgent --> " +
                                "getTrigger --> " +
                                "onAdShow: 调用 reportGUrls\t");
                    }

                    // Reports the URLs for the ad's codeId, with the same status object attached.
                    fetcher.reportGUrls(ad.codeId, reportScreenEventStatus);
                }
            }

            @Override
            public synchronized void reportDuration(String adSource, long millisUntilFinished) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", " SplashBidExchange ## onAdTick  adSource " + adSource + " millisUntilFinished " + millisUntilFinished);
                }
                if (callback != null) {
                    callback.onAdTick(adSource, millisUntilFinished);
                }
            }

            @Override
            public synchronized void reportEvent(final String adSource, String logoUrl, String appName, List<String> tMzCurls, Bundle oldAdExtras) {
                if (AppEnv.isDebuggable()) {
                    LOG.E("ssp_splash_bid", " SplashBidExchange ## onAdClick  adSource " + adSource
                            + " filterId " + logoUrl + " codeId " + appName + " tMzCurl " + (tMzCurls != null));
                }

                if (callback != null) {
                    callback.onAdClick(adSource, logoUrl, appName, tMzCurls, oldAdExtras);
                }
            }

        };

    }

    /**
     * 是否需要请求下一个优先级：
     * 没有成功的广告时需要；fetcher 仍在竞价或已经超时时不需要；
     * 否则仅当成功的广告都支持跳过标记或开启了渲染时需要
     */
    public boolean needNextLevel() {
        // Returns true when nothing has succeeded. Returns false while the fetcher is still
        // bidding or after a forced timeout.
        if (successTasks == null || successTasks.isEmpty()) {
            return true;
        }

        if (isFetcherBidding() || forceFinish) { // 已经在竞价中或者已经超时
            return false;
        }

        // 存在既不支持跳过标记也未开启渲染的广告时，无需请求下一层级
        boolean needMoreAd = true;
        // needMoreAd becomes true at the first non-null ad that has neither the skip flag nor
        // rendering enabled. The method returns its negation, so it returns true only when every
        // non-null success supports one of the two. For example, a single success without either
        // feature gives false.
        if (successTasks != null && successTasks.size() > 0) {
            needMoreAd = false;
            for (AbsSplashAd task : successTasks) {
                if (task == null || task.supportsSkipFlag() || task.isRenderEnabled()) {
                    continue;
                }
                else {
                    needMoreAd = true;
                    break;
                }
            }
        }
        return !needMoreAd;
    }

    /**
     * 直接触发超时
     */
    public void forceTimeout() {
        // Marks both the controller and the fetcher as timed out, flags the current priority, and
        // closes the level at once. Cached ads are forced in only if something has already
        // succeeded.
        AppEnv.isDebuggable();
        forceFinish = true;
        fetcher.setTimedOut(true);
        // 超时了
        if (!TextUtils.isEmpty(currentPriority)) {
            priorityTimeouts.put(currentPriority, FLAG_YES);
        }
        doFinish(successTasks != null && !successTasks.isEmpty());
    }

    public enum AdStyle {
        VERTICAL_STYLE, // 垂直类广告
        HORIZONTAL_STYLE // 水平类广告
    }

    /**
     * 按样式选出赢家：最多3个支持跳过标记的广告，水平、竖直各最多2个，其余为输家
     */
    public void assignStyles(String sourceTag) {

        // Goes through successTasks in order, so the earlier ads win the limited slots. A null
        // entry ends the pass at once. An ad with the skip flag but no base ad is skipped without
        // a result.
        int verticalCount = 0;
        int horizontalCount = 0;
        for (int i = 0; i < successTasks.size(); i++) {

            AbsSplashAd task = successTasks.get(i);
            if (task == null) {
                return;
            }

            task.setSourceCode(sourceTag);
            // Ads without the skip flag, or that are not AdFetcher instances, always lose.
            if (!task.supportsSkipFlag() || !(task instanceof AdFetcher)) {//不支持跳过标记的广告直接判为输家

                task.reportEvent("2", "2");
                task.onBiddingResult(false, successTasks);

            } else {//若支持跳过

                BaseAd baseAd = ((AdFetcher) task).getBaseAd();
                if (baseAd == null) {
                    continue;
                }

                // There are at most three winners in total, and at most two of each style. For
                // styles H, H, H, V, V the result is win, win, lose, win, lose: the third H hits
                // the horizontal limit, and the last V hits the total of three.
                if (horizontalCount + verticalCount >= 3) {//若已经选出3个支持跳过标记的广告，就不再添加跳过标记了
                    task.reportEvent("2", "2");
                    task.onBiddingResult(false, successTasks);
                } else {
                    //水平、竖直的广告各最多选出两个
                    boolean isInScope = true;
                    if (AdStyle.HORIZONTAL_STYLE == getStyle(baseAd)) {
                        if (horizontalCount >= 2) {
                            isInScope = false;
                        } else {
                            horizontalCount++;
                        }
                    } else {
                        if (verticalCount >= 2) {
                            isInScope = false;
                        } else {
                            verticalCount++;
                        }
                    }

                    if (isInScope) {
                        task.reportEvent("2", "1");
                        task.onBiddingResult(true, successTasks);
                    } else {
                        task.reportEvent("2", "2");
                        task.onBiddingResult(false, successTasks);
                    }
                }
            }
        }

    }

    /**
     * 图片模式 100、108、105 按宽高比较判断，103、106 为竖直，其余为水平
     */
    public AdStyle getStyle(BaseAd baseAd) {
        // The result is horizontal unless the image mode rules say otherwise.
        AdStyle style = AdStyle.HORIZONTAL_STYLE;
        switch (baseAd.getImageMode()) {
            case 100:
            case 108:
            case 105:
                // For modes 100, 108 and 105 the ad is vertical only when its parsed height is
                // strictly greater than its width. Equal sizes stay horizontal.
                if (AdUtil.parseIntSafe(baseAd.getHeight()) > AdUtil.parseIntSafe(baseAd.getWidth())) {
                    style = AdStyle.VERTICAL_STYLE;
                }
                break;
            case 103:
            case 106:
                style = AdStyle.VERTICAL_STYLE;
                break;
            default:
                break;
        }
        return style;
    }

    /**
     * 请求下个优先级
     */
    public void requestNextLevel() {
        if (fetcher != null) {
            // Each level is loaded with a fixed 5000 ms and the container size measured in the
            // constructor.
            fetcher.loadPriority(activity, splashRoot, 1000L * 5, viewWidth, viewHeight);
        }
    }
}
