package app.splash2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.utils.LOG;
import com.torbedor.we.valueadded.ssp.core.engine.concurrent.splash.view.SplashBidRootContainer;
import com.zy.base_module.model.ReportScreenEventStatus;
import com.zy.base_module.view.SplashAdContainer;

import ad.AdEventListener;
import ad.agent.SplashFetcherAgent;
import ad.config2.ConfigFlags;
import ad.core2.ConcurrentSplashListener;
import ad.fetch.AbsSplashAd;
import ad.listener.AdDisplayListener;
import ad.util.AppEnv;
import stats.report.ReportHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 开屏并发竞价的取数器：按优先级一层一层地启动 SplashFetcherAgent 的分组，
 * 每个广告源放进自己的容器，结果交给 SplashBidController 的 AdEventListener。
 * The listener's methods carry the controller's meanings: onAdsLoaded starts a level, onAdShow is a
 * load success, onAdClick a load failure, onAdClose a click, onAdFail the end of the splash,
 * onAdLoaded a cacheable result, reportDone asks for the next level and onError ends the round
 * with no level left.
 */
public class BidFetcher {

    public final String tag = "ssp_splash_bid";
    public final SplashFetcherAgent agent;
    public final AdEventListener listener;
    /**
     * Index into the agent's priority groups of the level loaded last.
     */
    public int index;
    public boolean timedOut;
    public List<AbsSplashAd> usedCacheTasks;

    /**
     * One display listener for every task: AbsSplashAd tells it which task an event is about
     * through the SplashAdExtCallback methods.
     */
    public final TaskListener taskListener = new TaskListener();

    public BidFetcher(SplashFetcherAgent agent, AdEventListener listener) {
        this.agent = agent;
        this.listener = listener;
    }

    /**
     * Starts every fetcher of the current priority level at once. The controller's own timer
     * ends the level; timeout is the wait it uses.
     */
    public void loadPriority(Activity activity, SplashBidRootContainer root, long timeout, int width, int height) {
        ArrayList<ArrayList<AbsSplashAd>> groups = agent == null ? null : agent.getResultGroups();
        if (timedOut || agent == null || agent.isDestroyed() || groups == null || index >= groups.size()) {
            if (AppEnv.isDebuggable()) {
                LOG.E(tag, "BidFetcher 没有可请求的优先级 index " + index + " timeout " + timeout);
            }
            listener.onError(203, "资源缺失");
            return;
        }
        ArrayList<AbsSplashAd> level = new ArrayList<>();
        for (AbsSplashAd task : groups.get(index)) {
            if (task != null) {
                level.add(task);
            }
        }
        if (level.isEmpty()) {
            requestNextPriority();
            return;
        }
        // The controller must know the level's tasks before the first result arrives.
        listener.onAdsLoaded(level);
        for (AbsSplashAd task : level) {
            ViewGroup container = createContainer(activity, root, task.getTitle());
            if (width > 0 && height > 0) {
                container.getLayoutParams().width = width;
                container.getLayoutParams().height = height;
            }
            task.codeId2 = System.currentTimeMillis();
            task.setExtras(agent.getExtras());
            task.setViewCache(agent.getViewMap());
            // The host's skip view, shown for the winner, ends the splash as a skip.
            task.setSkipClickListener(v -> {
                task.reportSkipClick(true);
                task.onAdClose();
            });
            task.loadSplash(activity, null, taskListener, container, false);
        }
    }

    /**
     * Moves to the next priority level, or ends the round when there is none.
     */
    public void requestNextPriority() {
        index++;
        ArrayList<ArrayList<AbsSplashAd>> groups = agent == null ? null : agent.getResultGroups();
        if (!timedOut && groups != null && index < groups.size()) {
            listener.reportDone();
        } else {
            listener.onError(203, "资源缺失");
        }
    }

    /**
     * True once the round can only bid: the fetcher timed out or the current level is the last.
     */
    public boolean isBidding() {
        ArrayList<ArrayList<AbsSplashAd>> groups = agent == null ? null : agent.getResultGroups();
        return timedOut || groups == null || index + 1 >= groups.size();
    }

    /**
     * A full-size container for one ad source, added to the bid root.
     */
    public ViewGroup createContainer(Activity activity, SplashBidRootContainer root, final String title) {
        Context context = root != null ? root.getContext() : activity;
        SplashAdContainer container = new SplashAdContainer(context) {
            {
                adSource = title;
            }
        };
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (root != null) {
            root.addView(container);
        }
        return container;
    }

    /**
     * Cached ads that took part in this round; their bid monitors go into the round's report.
     */
    public void onCachedTasksUsed(List<AbsSplashAd> cachedTasks) {
        usedCacheTasks = new ArrayList<>(cachedTasks);
    }

    /**
     * The position id the round's event report is filed under.
     */
    public String getReportInfo() {
        return agent == null ? null : agent.getPosId();
    }

    /**
     * Reports the bid monitors of the levels requested so far, and of the cached ads used.
     */
    public void reportGUrls(String codeId, ReportScreenEventStatus status) {
        if (agent == null) {
            return;
        }
        ArrayList<ArrayList<AbsSplashAd>> groups = agent.getResultGroups();
        ArrayList<ArrayList<AbsSplashAd>> requested = new ArrayList<>();
        if (groups != null) {
            for (int i = 0; i <= index && i < groups.size(); i++) {
                requested.add(groups.get(i));
            }
        }
        if (usedCacheTasks != null && !usedCacheTasks.isEmpty()) {
            requested.add(new ArrayList<>(usedCacheTasks));
        }
        ReportHelper.reportGUrls(agent.getPosId(), codeId, requested, agent.getSessionId(), status);
    }

    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    /**
     * Turns the per-task events into the controller's listener calls.
     */
    public class TaskListener extends ConcurrentSplashListener implements AdDisplayListener {

        @Override
        public void handleShow(AbsSplashAd ad) {
            listener.onAdShow(ad);
        }

        /**
         * A failure or a timeout of the task.
         */
        @Override
        public void handleFailure(AbsSplashAd ad) {
            listener.onAdClick(ad);
        }

        @Override
        public void handleClick(AbsSplashAd ad) {
            listener.onAdClose(ad);
        }

        @Override
        public void handleSkip(AbsSplashAd ad) {
            listener.onAdFail(ad);
        }

        @Override
        public void onCacheExt(AbsSplashAd ad) {
            listener.onAdLoaded(ad);
        }

        @Override
        public void onCountdown(String src, long millisUntilFinished) {
            listener.reportDuration(src, millisUntilFinished);
        }

        // The per-source events below also arrive as the per-task events above.

        @Override
        public void onAdRequest(String src) {
        }

        @Override
        public void onAdShow(ConfigFlags flags) {
        }

        @Override
        public void onAdError(String src, int code, String msg, String codeId) {
        }

        @Override
        public void onLoadFail(int code, String msg, String src, String sidValue) {
        }

        @Override
        public void onAdDismiss(String src, String sid, String sidValue) {
        }

        @Override
        public void onSkip(String src, String sid, String sidValue) {
        }

        @Override
        public void onTimeout(String src, String sid, String sidValue) {
        }

        @Override
        public void onAdClick(String src, String logoUrl, String appName, List<String> clickUrls, Bundle extras) {
        }

        @Override
        public void onTimeoutWithoutAd() {
        }
    }
}
