/*
 * Builds page-interstitial fetchers for the concurrent agent. createFetcher asks the SdkDelegate
 * singleton for a page splash fetcher for the given id and placement config, then attaches the
 * placement's ssp value as the bid monitor. Debug builds also log whether a config arrived and
 * which ad networks the global ad config supports. A null config, or a null result from the
 * delegate, makes it return null.
 */
package ad.agent;

import com.torbedor.utils.LOG;

import ad.config2.PlacementCfg;
import ad.config2.ReadTimeCfgManager;
import ad.core2.SspAdManager;
import ad.fetch.SelfRenderAdFetcher;
import ad.util.AppEnv;
import app.runtime.SdkDelegate;

/**
 * 页面插屏
 */
public class PageSplashFetcherAgent extends ConcurrentFetcherAgent {

    public final String agentName = "ssp_PageSplashFetcherAgent";

    public PageSplashFetcherAgent(String placementKey, ReadTimeCfgManager config) {
        super(placementKey, config);
    }

    @Override
    public SelfRenderAdFetcher createFetcher(String id, PlacementCfg placementCfg) {
        if (AppEnv.isDebuggable()) {
            LOG.E(agentName, " ruleData " + (placementCfg != null ? " 包含Fetcher规则 " : " 规则为空 "));
        }
        // Stays null when there is no placement config, so the caller receives null.
        SelfRenderAdFetcher pageSplashFetcher = null;
        if (placementCfg != null) {
            if (AppEnv.isDebuggable()) {
                LOG.E(agentName, "=========== ruleData ============ \n source " + placementCfg.adSource
                        + "\n isSupportGDT :" + SspAdManager.getAdConfig().isSupportGDT()
                        + "\n isSupportCSJ :" + SspAdManager.getAdConfig().isSupportCSJ()
                        + "\n isSupportBdAd :" + SspAdManager.getAdConfig().isSupportBaiduAd()
                        + "\n isSupportKuaiShouAd :" + SspAdManager.getAdConfig().isSupportKuaiShouAd()
                        + "\n isSupportQTTAd :" + SspAdManager.getAdConfig().isSupportQuTouTiaoAd()
                        + "\n=================================== ");
            }

            // The delegate decides which network's page splash implementation to build and may
            // return null.
            pageSplashFetcher = SdkDelegate.getInstance().createPageSplashFetcher(id, placementCfg);

            // The bid monitor can only be set on a fetcher that exists, so a null result skips it.
            if (pageSplashFetcher != null) {
                pageSplashFetcher.setBidMonitor(placementCfg.ssp);
            }
        }
        return pageSplashFetcher;
    }
}
