/*
 * Runs a splash or interstitial waterfall, one fetcher at a time. resultGroups holds the groups,
 * and only the first fetcher of each group is ever started. fetch starts the fetcher at the
 * current index. When a fetcher fails, notifyAgentFail calls tryNextFetcher, which moves index to
 * the next group that has a fetcher and starts it with the failed fetcher's activity, listener and
 * container. When there is no next fetcher, or the agent has timed out, the failure is passed on
 * and the tried code positions are reported. shownFetchers and codeId2 record each start time so
 * that buildShowTimeJson can report how long each fetcher took.
 */
package ad.agent;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ad.fetch.AbsSplashAd;
import ad.util.AdLog;
import ad.util.AppEnv;
import ad.listener.AdDisplayListener;
import ad.callback.AdFetchCallback;
import stats.report.ReportHelper;

/**
 * 插屏|开屏请求管理器
 */
public abstract class SerialFetcherAgent extends FetcherAgent<AbsSplashAd> {

    /**
     * Views added through putView, handed to each fetcher as it starts.
     */
    public Map<String, View> viewMap;

    /**
     * Position in resultGroups of the group being tried. getCurrentIndex keeps it inside the valid
     * range, and getNextFetcher moves it forward.
     */
    public int index = 0;
    /**
     * Once true, tryNextFetcher stops moving through the waterfall.
     */
    public boolean timedOut;

    public AbsSplashAd currentFetcher;

    /**
     * Every fetcher started since the last reset, in start order, read by buildShowTimeJson.
     */
    public ArrayList<AbsSplashAd> shownFetchers = new ArrayList<>();

    public SerialFetcherAgent(String placementKey) {
        super(placementKey);
    }


    public void fetch(Activity activity, AdDisplayListener listener, ViewGroup container, boolean delayFlag, boolean useCache) {
        // Passing true restarts the waterfall from the first group and clears the timing history.
        // Passing false resumes at the stored index.
        if (useCache) {
            index = 0;
            shownFetchers.clear();
        }
        AbsSplashAd next = getFetcherAt(getCurrentIndex());
        if (next != null) {
            startFetch(next, activity, listener, container, delayFlag);
        } else if (listener != null) {
            // No fetcher exists at the current index, so the listener gets error code 203 and no
            // request is made.
            listener.onError("unknown", 203, "资源缺失", "");
        }
    }

    private void startFetch(AbsSplashAd fetcher, Activity activity, AdDisplayListener listener, ViewGroup container, boolean delayFlag) {
        // codeId2 holds the start time in milliseconds. tryNextFetcher and buildShowTimeJson
        // subtract it to get the load duration.
        fetcher.codeId2 = System.currentTimeMillis();
        shownFetchers.add(fetcher);
        fetcher.setExtras(extras);
        fetcher.setViewCache(viewMap);
        currentFetcher = fetcher;
        fetcher.loadSplash(activity, null, listener, container, delayFlag);
    }


    @Override
    public void notifyAgentFail(AbsSplashAd fetcher) {
        // A failure ends the waterfall only when no later fetcher could be started.
        if (!tryNextFetcher(fetcher)) {
            fetcher.notifyFailureInfo();
            if (AppEnv.isDebuggable()) {
                AdLog.logError( "gUrl_ssp_sdk_report\n SerialFetcherAgent --> notifyAgentFail : 调用 reportGUrls");
            }
            reportGUrls(fetcher.getCodeId()); // 将请求过的代码位上报错误
        }
    }

    private void reportGUrls(String codeId) {
        if (resultGroups == null || resultGroups.isEmpty()) {
            return;
        }

        // Reports only while index points at an existing group.
        if (index >= 0 && index < resultGroups.size()) {
            ReportHelper.reportUrls(getPosId(), codeId, this.resultGroups, sessionId);
        }
    }

    public int getCurrentIndex() {
        // Clamps index into range. With 3 groups, an index of 5 becomes 2. With 0 groups, it
        // becomes -1 and then 0.
        if (index >= resultGroups.size()) {
            index = resultGroups.size() - 1;
        }
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    public int getGroupCount() {
        return resultGroups == null ? 0 : resultGroups.size();
    }

    private AbsSplashAd getNextFetcher(int start) {
        if (resultGroups == null || resultGroups.isEmpty()) {
            return null;
        }

        // Tries the group after start. An empty group is skipped by recursing from it, so index
        // ends at the group that was actually chosen.
        int i = start + 1;
        if (i < getGroupCount()) {
            index = i;
            AbsSplashAd fetcher = getFetcherAt(i);
            index = i;
            if (fetcher != null) {
                return fetcher;
            }
            return getNextFetcher(i);
        } else if (isLoopEnabled() && start >= 0 && start < resultGroups.size()) {
            ArrayList<AbsSplashAd> fetchers = resultGroups.get(start);
            if (fetchers != null && fetchers.size() > 0) {
                index = start;
                return fetchers.get(0);
            }
        }
        return null;
    }

    public boolean isLoopEnabled() {
        return false;
    }

    private AbsSplashAd getFetcherAt(int index) {
        if (isFetcherListEmpty()) {
            return null;
        }

        if (index >= 0 && index < resultGroups.size()) {
            ArrayList<AbsSplashAd> fetchers = resultGroups.get(index);
            if (fetchers != null && fetchers.size() > 0) {
                return fetchers.get(0);
            }
        }
        return null;
    }

    public boolean isFetcherListEmpty() {
        return resultGroups == null || resultGroups.isEmpty();
    }

    public boolean tryNextFetcher(AbsSplashAd fetcher) {
        //记录SDK加载广告耗时
        fetcher.loadStartTime = System.currentTimeMillis() - fetcher.codeId2;

        if (timedOut)
            return false;

        AbsSplashAd next = getNextFetcher(getCurrentIndex());
        if (next != null) {
            // The next fetcher reuses the failed fetcher's activity, display listener, container
            // and flag.
            startFetch(next, fetcher.getActivity(), fetcher.getLoadedAd(), fetcher.getAdContainer(), fetcher.isBusinessFlag());
            return true;
        }
        return false;
    }

    @Override
    public void setTimedOut(boolean timedOut) {
        this.timedOut = timedOut;
        // Setting true also tells the running fetcher that time is up. Setting false only clears
        // the flag.
        if (timedOut) {
            onTimeout();
        }
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public String getPosId() {
        return posId;
    }

    @Override
    public void fetch(Activity activity, AdDisplayListener listener, ViewGroup container, boolean delayFlag) {
        fetch(activity, listener, container, delayFlag, true);
    }


    @Override
    public boolean isSerial() {
        return true;
    }

    @Override
    public boolean isTimeout() {
        return timedOut;
    }

    @Override
    public void onShow(String codeId) {
        if (AppEnv.isDebuggable()) {
            AdLog.logError( "gUrl_ssp_sdk_report\nSerialFetcherAgent --> onShow : 调用 reportGUrls\t");
        }
        reportGUrls(codeId);
    }

    @Override
    public void onTimeout() {
        // Only the fetcher currently running is told about the timeout.
        timedOut = true;
        if (currentFetcher != null) {
            currentFetcher.onTimeout();
        }
    }

    @Override
    public void onDestroy() {
        // Destroys every fetcher in every group, including fetchers that were never started.
        if (resultGroups != null && resultGroups.size() > 0) {
            for (ArrayList<AbsSplashAd> resultGroup : resultGroups) {
                if (resultGroup != null && resultGroup.size() > 0) {
                    for (AbsSplashAd fetcher : resultGroup) {
                        if (fetcher != null) {
                            fetcher.onDestroy();
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isCached() {
        return false;
    }

    @Override
    public void setDuration(long duration) {

    }

    @Override
    public void load(Activity activity, AdFetchCallback fetchCallback, ViewGroup container, int delayShow) {

    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void putView(String key, View extraView) {
        if (viewMap == null) {
            viewMap = new HashMap<>();
        }
        viewMap.put(key, extraView);
    }

    @Override
    public ArrayList<ArrayList<AbsSplashAd>> getResultGroups() {
        return super.getResultGroups();
    }

    public View getView(String key) {
        return viewMap != null ? viewMap.get(key) : null;
    }

    public Map<String, View> getViewMap() {
        return viewMap;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * Builds a title-to-milliseconds map for every started fetcher. The last one is measured up to
     * showTime. For example, "a" failing after 800 ms, then "b" started at 1800 and shown at 2300,
     * gives {"a":800,"b":500}. Returns null when nothing has been started.
     */
    public String buildShowTimeJson(long showTime) {
        if (!shownFetchers.isEmpty()) {
            AbsSplashAd active = shownFetchers.get(shownFetchers.size() - 1);
            active.loadStartTime = showTime - active.codeId2;
            StringBuilder json = new StringBuilder("{");
            int count = shownFetchers.size();
            for (int i = 0; i < count; i++) {
                AbsSplashAd fetcher = shownFetchers.get(i);
                json.append('"').append(fetcher.getTitle()).append('"');
                json.append(':').append(fetcher.loadStartTime);
                if (i < count - 1) {
                    json.append(',');
                }
            }
            json.append('}');
            return json.toString();
        }

        return null;
    }

    /**
     * 判断瀑布流是否包含某个来源的广告
     */
    public boolean containsFetcherWithId(String fetcherId) {
        // Matches titles exactly. Null fetchers and empty titles never match.
        if (resultGroups != null && !resultGroups.isEmpty()) {
            for (ArrayList<AbsSplashAd> resultGroup : resultGroups) {
                if (resultGroup != null && resultGroup.size() > 0) {
                    for (AbsSplashAd next : resultGroup) {
                        if (next != null
                                && !TextUtils.isEmpty(next.getTitle())
                                && next.getTitle().equals(fetcherId)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
