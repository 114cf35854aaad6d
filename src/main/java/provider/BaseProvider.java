/*
 * Ad factory that keeps every DefaultProvider mapping except seven, which it replaces with other
 * fetchers, loaders and a different AdProvider source. Each load or get method builds a new object
 * on every call, apart from getUserSettings, which returns the result of
 * CsjRewardVideoManager.getInstance(). loadBackupAd returns the same fetcher type DefaultProvider
 * already returns. ExtendedProvider extends this class, so these choices hold there unless it
 * overrides them as well.
 */
package provider;

import ad.AdProvider;
import ad.config2.PlacementCfg;
import ad.fetch.AbsSplashAd;
import ad.fetch.RewardVideoAdFetcher;
import ad.fetch.SelfRenderAdFetcher;
import ad.fetch.SplashAdFetcher;
import ad.rewardvideo.CsjFullScreenVideoLoader;
import ad.rewardvideo.CsjRewardVideoFetcher;
import ad.rewardvideo.CsjRewardVideoManager;

import ads.csj.CsjSplashFeedFetcher;
import ads.csj.CsjInterstitialFetcher2;
import ads.csj.CsjSelfRenderFetcher2;
import ads.csj.CsjSplashFetcher2;

public class BaseProvider extends DefaultProvider {

    @Override
    public AbsSplashAd loadBackupAd(String s, PlacementCfg placementCfg) {
        return new CsjSplashFeedFetcher(s, placementCfg);
    }

    @Override
    public AbsSplashAd loadCacheAd(String codeId, PlacementCfg config) {
        return new CsjSplashFetcher2(codeId, config);
    }

    @Override
    public AdProvider getUserSettings() {
        return CsjRewardVideoManager.getInstance();
    }

    @Override
    public SelfRenderAdFetcher loadPreviewAd(String codeId, PlacementCfg config) {
        return new CsjSelfRenderFetcher2(codeId, config);
    }

    @Override
    public SplashAdFetcher loadTemplateAd(String codeId, PlacementCfg config) {
        return new CsjInterstitialFetcher2(codeId, config);
    }

    @Override
    public RewardVideoAdFetcher getDefaultSlots() {
        return new CsjFullScreenVideoLoader();
    }

    @Override
    public RewardVideoAdFetcher getSlots() {
        return new CsjRewardVideoFetcher();
    }

}
