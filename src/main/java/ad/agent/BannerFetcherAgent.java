/*
 * Supplies banner fetchers to the concurrent loader it extends: the base class calls createFetcher
 * for each allowed placement rule and keeps whatever comes back. Only a rule whose adSource is
 * "ssp", while the ad config reports isSupportZyAd, yields a BannerFetcher with the rule's ssp
 * data set as its bid monitor. A null rule or any other source returns null, and no fetcher is
 * added for it.
 */
package ad.agent;

import ad.config2.PlacementCfg;
import ad.config2.ReadTimeCfgManager;
import ad.core2.SspAdManager;
import ad.fetch.SelfRenderAdFetcher;
import ad.fetch2.BannerFetcher;
import ad.util.AppEnv;

import com.torbedor.utils.LOG;

/**
 * BannerFetcherAgent
 * 目前仅仅支持自有ssp不支持联盟配置
 */
public class BannerFetcherAgent extends ConcurrentFetcherAgent {
    public final String logTag2;

    public BannerFetcherAgent(String posId, ReadTimeCfgManager cfg) {
        super(posId, cfg);
        logTag2 = "ssp_BannerFetcherAgent";
    }


    /**
     * The house SSP's banner fetcher for "ssp" when the host enables it; other sources get none.
     */
    @Override
    public SelfRenderAdFetcher createFetcher(String pos, PlacementCfg ruleData) {
        if (AppEnv.isDebuggable()) {
            LOG.E(logTag2, " ruleData "
                    + (ruleData != null ? " 包含Fetcher规则 " : " 规则为空 "));
        }
        if (ruleData != null) {
            if (AppEnv.isDebuggable()) {
                LOG.E(logTag2, " ruleData " + ruleData.adSource
                        + " isSupportGDT "+SspAdManager.getAdConfig().isSupportGDT()
                        + " isSupportCSJ "+SspAdManager.getAdConfig().isSupportCSJ()
                        + " isSupportZyAd "+SspAdManager.getAdConfig().isSupportZyAd()
                );
                LOG.E(logTag2, " BannerFetcherAgent目前仅仅支持自有ssp不支持联盟配置!!! ");
            }
            // A null adSource fails the equals check without throwing, so it is treated like any
            // other non-ssp source.
            if ("ssp".equals(ruleData.adSource) && SspAdManager.getAdConfig().isSupportZyAd()) {
                SelfRenderAdFetcher fetcher = new BannerFetcher(pos, ruleData);
                fetcher.setBidMonitor(ruleData.ssp);
                return fetcher;
            }
        }
        return null;
    }

}
