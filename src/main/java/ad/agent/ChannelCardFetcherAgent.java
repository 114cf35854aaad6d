/*
 * Builds channel-card fetchers for the concurrent loader. A rule with adSource "ssp" gets the
 * self-render fetcher from ad.fetch2 when isSupportZyAd is on, and any other rule is handed to
 * SdkDelegate.buildFetcher. Any fetcher produced gets the rule's bid monitor and is marked
 * ad-ready before the base class groups it; a null rule or a null delegate result yields null.
 */
package ad.agent;

import ad.config2.PlacementCfg;
import ad.config2.ReadTimeCfgManager;
import ad.core2.SspAdManager;
import ad.fetch.SelfRenderAdFetcher;
import ad.util.AppEnv;
import app.runtime.SdkDelegate;

import com.torbedor.utils.LOG;

/**
 * ChannelCardFetcherAgent
 * 目前仅仅支持自有ssp不支持联盟配置
 */
public class ChannelCardFetcherAgent extends ConcurrentFetcherAgent {
    public final String logTag3;

    public ChannelCardFetcherAgent(String posId, ReadTimeCfgManager cfg) {
        super(posId, cfg);
        logTag3 = "ssp_ChannelCardFetcherAgent";
    }

    private boolean isDebugEnabled() {
        return  AppEnv.isDebuggable();
    }


    @Override
    public SelfRenderAdFetcher createFetcher(String pos, PlacementCfg ruleData) {
        if(isDebugEnabled() ) {
            LOG.E(logTag3, " ruleData "
                    + (ruleData != null ? " 包含Fetcher规则 " : " 规则为空 "));
        }
        SelfRenderAdFetcher sdkFetcher = null;
        if (ruleData != null) {
            if (isDebugEnabled() ) {
                LOG.E(logTag3, " ChannelCardFetcherAgent目前仅仅支持自有ssp不支持联盟配置!!! ");
            }
            // The fully qualified name is needed because the imported SelfRenderAdFetcher is the
            // ad.fetch type used as the return type.
            sdkFetcher = "ssp".equals(ruleData.adSource) && SspAdManager.getAdConfig().isSupportZyAd()
                    ? new ad.fetch2.SelfRenderAdFetcher(pos, ruleData) : SdkDelegate.getInstance().buildFetcher(pos, ruleData);
            if (sdkFetcher != null) {
                sdkFetcher.setBidMonitor(ruleData.ssp);
                sdkFetcher.setAdReady(true);
            }
        }
        return sdkFetcher;
    }

}
