/*
 * Runs a serial waterfall of template interstitial fetchers that report back through an
 * AdCallback. load starts the first fetcher of the group at the current index, or reports error
 * 203 when that group has none. A failed fetcher calls setAdView on this agent, which leads to
 * notifyAgentFail. That moves index to the next group with a fetcher and shows it with the same
 * activity and callback. When no next fetcher exists or the agent has timed out, the failure is
 * passed back and the tried positions are reported. The display-oriented overrides such as fetch,
 * putView and setDuration do nothing here.
 */
package ad.agent;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.utils.LOG;

import java.util.ArrayList;

import ad.config2.PlacementCfg;
import ad.core2.SspAdManager;
import ad.fetch.SplashAdFetcher;
import ad.callback.AdCallback;
import ad.listener.AdDisplayListener;
import ad.callback.AdFetchCallback;
import stats.report.ReportHelper;
import app.runtime.SdkDelegate;
import ad.util.AdLog;
import ad.util.AppEnv;

/**
 * 模板广告串行请求管理器
 */
public class TemplateSerialFetcherAgent extends FetcherAgent<SplashAdFetcher> {

    /**
     * Group position in resultGroups. getCurrentIndex clamps it, and getNextFetcher moves it
     * forward.
     */
    public int index = 0;
    /**
     * Once true, tryNextFetcher stops moving through the waterfall.
     */
    public boolean timedOut;

    /**
     * The fetcher last started, which is the one told about a timeout.
     */
    public SplashAdFetcher currentFetcher;

    public TemplateSerialFetcherAgent(String placementKey) {
        super(placementKey);
    }

    public void load(Activity activity, AdCallback listener, boolean useCache) {
        // Passing true restarts from the first group. Passing false resumes at the stored index.
        if (useCache) {
            index = 0;
        }
        SplashAdFetcher next = getFetcherAt(getCurrentIndex());
        if (next != null) {
            startFetch(next, activity, listener);
        } else if (listener != null) {
            // With no fetcher at the current index, the callback gets error code 203 instead of a
            // request.
            listener.onError(203, "资源缺失");
        }
    }

    private void startFetch(SplashAdFetcher fetcher, Activity activity, AdCallback callback) {
        fetcher.setExtras(extras);
        currentFetcher = fetcher;
        // The fetcher is shown directly with the callback. The second and fourth arguments are
        // null, and the flag is false.
        fetcher.show(activity, null, callback, null, false);
    }

    /**
     * A failed fetcher hands itself to its controller, this agent.
     */
    @Override
    public void setAdView(SplashAdFetcher fetcher) {
        notifyAgentFail(fetcher);
    }

    @Override
    public SplashAdFetcher createFetcher(String id, PlacementCfg placementCfg) {
        if (AppEnv.isDebuggable()) {
            LOG.E(simpleName, " ruleData " + (placementCfg != null ? " 包含Fetcher规则 " : " 规则为空 "));
        }
        SplashAdFetcher splashAdFetcher = null;
        if (placementCfg != null) {
            if (AppEnv.isDebuggable()) {
                LOG.E(simpleName, " ruleData " + placementCfg.adSource + " isSupportGDT " + SspAdManager.getAdConfig().isSupportGDT() + " isSupportCSJ " + SspAdManager.getAdConfig().isSupportCSJ() + " isSupportZyAd " + SspAdManager.getAdConfig().isSupportZyAd());
            }

            splashAdFetcher = SdkDelegate.getInstance().createSplashAdFetcher(id, placementCfg);
        }

        // A non-null fetcher can only come from the branch above, so placementCfg is non-null
        // here.
        if (splashAdFetcher != null) {
            splashAdFetcher.setBidMonitor(placementCfg.ssp);
        }
        return splashAdFetcher;
    }

    @Override
    public void notifyAgentFail(SplashAdFetcher fetcher) {
        // The failure goes back to the fetcher and the report is sent only when no later fetcher
        // could be started.
        if (!tryNextFetcher(fetcher)) {
            fetcher.retryNotifyFailure();
            if (AppEnv.isDebuggable()) {
                AdLog.logError( "【插屏广告】" + "gUrl_ssp_sdk_report\n SerialFetcherAgent --> notifyAgentFail : 调用 reportGUrls");
            }
            reportGUrls(fetcher.getCodeId()); // 将请求过的代码位上报错误
        }
    }

    public int getCurrentIndex() {
        // Clamps index into range. With 2 groups, an index of 4 becomes 1. With 0 groups, it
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

    /**
     * Moves to group start + 1 and stores that position; when that group is empty it goes on to the
     * following groups. Past the last group it returns null unless isLoopEnabled(), which here
     * always returns false.
     */
    private SplashAdFetcher getNextFetcher(int start) {
        if (resultGroups == null || resultGroups.isEmpty()) {
            return null;
        }

        int i = start + 1;
        if (i < getGroupCount()) {
            index = i;
            SplashAdFetcher fetcher = getFetcherAt(i);
            index = i;
            return fetcher != null ? fetcher : getNextFetcher(i);
        } else if (isLoopEnabled() && start >= 0 && start < resultGroups.size()) {
            ArrayList<SplashAdFetcher> fetchers = resultGroups.get(start);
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

    private SplashAdFetcher getFetcherAt(int index) {
        if (isFetcherListEmpty()) {
            return null;
        }

        if (index >= 0 && index < resultGroups.size()) {
            ArrayList<SplashAdFetcher> fetchers = resultGroups.get(index);
            if (fetchers != null && fetchers.size() > 0) {
                return fetchers.get(0);
            }
        }
        return null;
    }

    public boolean isFetcherListEmpty() {
        return resultGroups == null || resultGroups.isEmpty();
    }

    /**
     * Moves forward from the clamped current index, so each failure advances the waterfall by at
     * least one group.
     */
    public boolean tryNextFetcher(SplashAdFetcher fetcher) {
        if (timedOut)
            return false;

        SplashAdFetcher next = getNextFetcher(getCurrentIndex());
        if (next != null) {
            // The next fetcher reuses the failed fetcher's activity, with getLoadedAd() as its
            // callback.
            startFetch(next, fetcher.getActivity(), fetcher.getLoadedAd());
            return true;
        }
        return false;
    }

    @Override
    public void setTimedOut(boolean timedOut) {
        // Setting true also stops the current fetcher through onTimeout. Setting false only clears
        // the flag.
        this.timedOut = timedOut;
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
            AdLog.logError( "【插屏广告】" + "gUrl_ssp_sdk_report\nTemplateSerialFetcherAgent --> onShow : 调用 reportGUrls\t");
        }
        // An empty code id sends no report.
        if (!TextUtils.isEmpty(codeId)) {
            reportGUrls(codeId);
        }
    }

    @Override
    public void onTimeout() {
        timedOut = true;
        if (currentFetcher != null) {
            currentFetcher.onTimeout();
        }
    }

    @Override
    public void onDestroy() {
        // Destroys every fetcher in every group, whether or not it was started.
        if (resultGroups != null && resultGroups.size() > 0) {
            for (ArrayList<SplashAdFetcher> resultGroup : resultGroups) {
                if (resultGroup != null && resultGroup.size() > 0) {
                    for (SplashAdFetcher fetcher : resultGroup) {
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

    /**
     * This agent starts through load(Activity, AdCallback, boolean), so this overload does
     * nothing.
     */
    @Override
    public void load(Activity activity, AdFetchCallback fetchCallback, ViewGroup container, int delayShow) {

    }

    @Override
    public void fetch(Activity activity, AdDisplayListener callbackListener, ViewGroup container, boolean isUseCache) {

    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void setDuration(long duration) {

    }

    @Override
    public void putView(String key, View extraView) {

    }


    private void reportGUrls(String codeId) {
        if (resultGroups == null || resultGroups.isEmpty()) {
            return;
        }

        // Reports only while index points at an existing group, using the agent's posId and
        // sessionId.
        if (index >= 0 && index < resultGroups.size()) {
            ReportHelper.reportUrls(posId, codeId, this.resultGroups, sessionId);
        }
    }
}
