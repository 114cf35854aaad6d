/*
 * Ad factory that keeps every BaseProvider mapping, which in turn falls back to DefaultProvider,
 * and overrides eight methods. A call not overridden here resolves first to BaseProvider, then to
 * DefaultProvider. The AdProvider getters return getInstance() results; the other methods
 * construct a new object per call.
 */
package provider;

import ad.AdProvider;
import ad.config2.PlacementCfg;
import ad.ext.ExtSelfRenderFetcher;
import ad.fetch.AbsSplashAd;
import ad.fetch.RewardVideoAdFetcher;
import ad.fetch.SelfRenderAdFetcher;
import ad.rewardvideo.KsFullScreenVideoFetcher;
import ad.rewardvideo.KsRewardVideoManager;
import ad.rewardvideo.KuaishouRewardLoader;

import ads.csj.KsSelfRenderExtraFetcher;

import ad.media.RewardVideoManager;

import splash.KsSplashAdFetcher;
import splash.KsSplashNativeRenderFetcher;

public class ExtendedProvider extends BaseProvider {
    @Override
    public AbsSplashAd loadInterstitial(String codeId, PlacementCfg config) {
        return new KsSplashNativeRenderFetcher(codeId, config);
    }

    @Override
    public AdProvider getBaseSettings() {
        return KsRewardVideoManager.getInstance();
    }

    @Override
    public SelfRenderAdFetcher loadFullScreen(String codeId, PlacementCfg config) {
        return new ExtSelfRenderFetcher(codeId, config);
    }

    /**
     * Unlike DefaultProvider's null, this builds a fetcher from the position argument.
     */
    @Override
    public RewardVideoAdFetcher getAdSlot(int position) {
        return new KsFullScreenVideoFetcher(position);
    }

    @Override
    public RewardVideoAdFetcher getSlotList() {
        return new KuaishouRewardLoader();
    }

    @Override
    public SelfRenderAdFetcher loadStreamAd(String codeId, PlacementCfg config) {
        return new KsSelfRenderExtraFetcher(codeId, config);
    }

    /**
     * This RewardVideoManager is ad.media.RewardVideoManager, not the reward package class that
     * DefaultProvider returns.
     */
    @Override
    public AdProvider getGlobalSettings() {
        return RewardVideoManager.getInstance();
    }

    @Override
    public AbsSplashAd loadDefaultAd(String codeId, PlacementCfg config) {
        return new KsSplashAdFetcher(codeId, config);
    }
}
