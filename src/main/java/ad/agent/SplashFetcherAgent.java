/*
 * Serial splash agent that builds the fetchers for the open-screen waterfall. createFetcher
 * prefers the SdkDelegate's splash fetcher. When that is null and the source is "ssp" with host
 * support, it builds a built-in fetcher instead. setTimedOut passes a timeout on only after
 * setReady(true); before that it calls the listener's onNotReady. After setConfigs builds the
 * groups, every "csj" fetcher that supports the skip flag gets the source id of the first such
 * fetcher. onDestroy records the destruction before destroying all fetchers.
 */
package ad.agent;

import com.torbedor.utils.LOG;

import java.util.ArrayList;
import java.util.List;

import ad.config2.AdConfig;
import ad.config2.PlacementCfg;
import ad.fetch.AbsSplashAd;
import ad.store.AdRuntime;
import ad.util.AppEnv;
import app.runtime.SdkDelegate;
import splash2.SplashRenderFetcher;
import splash2.SspSplashFetcher;

/**
 * 开屏请求管理器
 */
public class SplashFetcherAgent extends SerialFetcherAgent {

    public final String agentName = "ssp_SplashFetcherAgent";
    public Listener listener;
    public boolean destroyed;
    /**
     * Must be set through setReady before a timeout is allowed to stop the waterfall.
     */
    public boolean ready;


    public SplashFetcherAgent(String placementKey) {
        super(placementKey);
    }

    @Override
    public AbsSplashAd createFetcher(String id, PlacementCfg placementCfg) {
        if (AppEnv.isDebuggable()) {
            LOG.E(agentName, " ruleData " + (placementCfg != null ? " 包含Fetcher规则 " : " 规则为空 "));
        }
        if (placementCfg != null) {
            AbsSplashAd fetcher = SdkDelegate.getInstance().createAbsSplashAd(id, placementCfg);
            if (fetcher == null) {
                // The house SSP's splash: its template-rendered splash for a type 11 placement.
                if ("ssp".equals(placementCfg.adSource) && AdRuntime.getHost().getAdConfig().isSupportZyAd()) {
                    // A type 11 placement gets the render fetcher, and any other placement gets
                    // SspSplashFetcher.
                    fetcher = placementCfg.isType11() ? new SplashRenderFetcher(id, placementCfg) : new SspSplashFetcher(id, placementCfg);
                }
            }
            if (fetcher != null) {
                fetcher.setBidMonitor(placementCfg.ssp);
            }
            return fetcher;
        }
        return null;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setTimedOut(boolean timedOut) {
        // Until the agent is ready, a timeout neither sets timedOut nor stops the current fetcher.
        // It only notifies the listener.
        if (ready) {
            super.setTimedOut(timedOut);
        } else if (listener != null) {
            listener.onNotReady();
        }
    }

    @Override
    public void setConfigs(List<AdConfig> configs) {
        super.setConfigs(configs);
        // Runs after the parent has built resultGroups, because it reads the fetchers that were
        // just created.
        if (resultGroups != null && resultGroups.size() > 0) {
            String sourceCode = null;
            for (ArrayList<AbsSplashAd> resultGroup : resultGroups) {
                if (resultGroup != null && resultGroup.size() > 0) {
                    for (AbsSplashAd fetcher : resultGroup) {
                        if (fetcher.supportsSkipFlag()) {
                            if ("csj".equalsIgnoreCase(fetcher.getTitle())) {
                                // The first matching "csj" fetcher fixes the source id, and every
                                // later match, including the first one, is given that same value.
                                if (sourceCode == null) {
                                    sourceCode = fetcher.getSourceId();
                                }
                                fetcher.setSourceCodeSafe(sourceCode);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The flag is set before the fetchers are destroyed, so isDestroyed already returns true
        // while they tear down.
        destroyed = true;
        super.onDestroy();
    }

    public interface Listener {
        void onNotReady();
    }
}
